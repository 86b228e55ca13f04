/*
 * Shows the in-progress downloads screen. A background thread wakes once a second and posts a
 * refresh to the UI thread, which rereads the download list from Settings, filters it and hands it
 * to the adapter. That refresh also writes downloadingProductCount, which the EventBus handler
 * reads on a background thread. Event registration follows onResume and onPause, and onDestroy
 * interrupts the poll thread to stop it.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.adapter.DownloadListAdapter;
import biz.elririx.learnplaylanguages.events.DownloadCompletedEvent;
import biz.elririx.learnplaylanguages.singleton.Settings;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists products whose download status is 2, refreshed from Settings every second while the
 * screen lives. It closes on a completed download when the last poll counted none downloading.
 */
public class DownloadProductActivity extends Activity{
    
    private TextView noDownloadTextView;
    private ListView downloadListView;
    private TextView processTakeTimeTextView;
    private TextView downloadListTextView;
    private DownloadListAdapter downloadListAdapter;
    private JSONArray downloadJSONArray;
    /**
     * It is volatile because the UI thread writes it and onEventAsync reads it on an EventBus
     * thread. It starts at 0, so a completed-download event arriving before the first poll closes
     * the screen.
     */
    private volatile int downloadingProductCount = 0;
    /**
     * Started at the end of onCreate and interrupted in onDestroy.
     */
    private Thread pollThread;
    ImageButton doneButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_download_product);
        
        
        ActionBar actionBar = getActionBar();
        
        actionBar.hide();
        
        noDownloadTextView = (TextView) this.findViewById(R.id.noDownloadFoundTextView);
        
        downloadListView = (ListView) this.findViewById(R.id.downloadListView);

        processTakeTimeTextView = (TextView) this.findViewById(R.id.processTakeTimeTextView);
        
        downloadListTextView = (TextView) this.findViewById(R.id.downloadListTextView);

        downloadListAdapter = new DownloadListAdapter(this);
        
        // This first read is overwritten on each tick. The list itself stays empty until the first
        // tick posts, about a second after creation.
        downloadJSONArray = Settings.getInstance().getDownloadJSONArray();
        
        
        downloadListView.setAdapter(downloadListAdapter);
        
        // Kept hidden until the first poll decides whether anything is downloading.
        noDownloadTextView.setVisibility(View.GONE);
        
        downloadListTextView.setText(App.get().getLocalizedString("Text_Download"));
        processTakeTimeTextView.setText(App.get().getLocalizedString("IAP_Notice_Message"));
        
        doneButton = (ImageButton) this.findViewById(R.id.button_done);
        doneButton.setBackground(this.getResources().getDrawable(R.drawable.btn_back_grey));
		doneButton.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   finish();
			   }
			  });
        
        
        
        // poll the download list once per second
        pollThread = new Thread(new Runnable() {
            // Loops until onDestroy interrupts the thread. Each tick sleeps one second, then posts
            // the refresh to the UI thread, where the views and adapter are touched.
            public void run() {
                // The loop ends in one of two ways. An interrupt during sleep throws
                // InterruptedException and returns. An interrupt between sleeps makes
                // Thread.interrupted() return true and clears the flag.
                while (!Thread.interrupted())
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Each tick builds a fresh filtered array, and the adapter gets it
                                // whole instead of being edited in place.
                                JSONArray tempDownloadJSONArray = new JSONArray();
                                downloadJSONArray = Settings.getInstance().getDownloadJSONArray();
                                // Each pass counts from zero; the count stays until the next.
                                downloadingProductCount = 0;
                                if(downloadJSONArray != null) {
                                    for (int i = 0 ; i < downloadJSONArray.length(); i++ ) {
                                        try {
                                            // A JSONException on one entry is logged and only that
                                            // entry is skipped, so the remaining entries are still
                                            // counted.
                                            JSONObject downloadJSONObject = (JSONObject) downloadJSONArray.get(i);
                                            // status 2: still downloading
                                            if(downloadJSONObject.getInt("status") == 2) {
                                                downloadingProductCount++;
                                                
                                                tempDownloadJSONArray.put(downloadJSONObject);
                                            }
                                            
                                            
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        
                                    }
                                    
                                    
                                    // Example: entries with statuses 2, 1, 2 give a count of 2.
                                    // The message is hidden and the adapter receives the two
                                    // status-2 entries.
                                    if(downloadingProductCount>0) {
                                        noDownloadTextView.setVisibility(View.GONE);
                                    } else {
                                        noDownloadTextView.setVisibility(View.VISIBLE);
                                    }
                                    
                                    
                                    downloadListAdapter.updateDownloadJSONArray(tempDownloadJSONArray);
                                } else {
                                    // With no stored array, the message shows, but the adapter is
                                    // not updated and keeps the list from the last tick.
                                    noDownloadTextView.setVisibility(View.VISIBLE);
                                }
                                
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    }
            }
        });
        
        
        
        pollThread.start();
        
    }
    
    /**
     * EventBus delivers onEventAsync on a background thread. It closes the screen only when the
     * last poll counted no download still running.
     */
    public void onEventAsync(DownloadCompletedEvent event) {
        if(downloadingProductCount == 0) {
            finish();
        }
        
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        // Registration lasts only while the screen is resumed, so completion events posted while
        // paused are not delivered here.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the poll loop. A refresh already posted to the UI thread can still run after this.
        pollThread.interrupt();
    }
    
    
}
