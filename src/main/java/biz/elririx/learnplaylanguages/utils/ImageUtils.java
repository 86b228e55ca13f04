/*
 * Loads images for views, first from drawable resources by name and otherwise from the purchased
 * photo folder. Photos are downsampled by 2 on screens under 2x density or on devices with a heap
 * class of 96 MB or less. Display metrics and the memory class are each read once and cached in
 * static fields behind double-checked locking. It also renders a view into a bitmap.
 */
package biz.elririx.learnplaylanguages.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import biz.elririx.learnplaylanguages.InAppPurchase;
import biz.elririx.learnplaylanguages.app.App;

import java.io.File;

import org.droidparts.util.L;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    private static volatile DisplayMetrics metrics;
    private static Boolean lowMemoryClass;
    
    /**
     * Lowercases the name and then strips .jpg and .png, so "Cat.PNG" looks up drawable "cat". The
     * result is 0 when nothing matches or the view has no resources.
     */
    private static int getDrawableResId(View view, String image){

        Resources resources = view.getResources();
        return resources != null ? resources.getIdentifier(image.toLowerCase()
                .replace(".jpg", "")
                .replace(".png", ""), "drawable", view.getContext().getPackageName()) : 0;
    }

    /**
     * Falls back to a file in the photo folder when no drawable has that name, and may return
     * null.
     */
    public static Drawable getDrawable(View view, String image){

        Drawable drawable;
        int resId = getDrawableResId(view, image);
        if (resId == 0) {
             drawable = ImageUtils.getDrawableContent(view.getContext(), image);
        } else {
            Resources resources = view.getResources();
            drawable = resources != null ? resources.getDrawable(resId) : null;
        }
        return drawable;
    }

    public static Drawable getDrawableContent(Context context, String image){

        // The image name is used as given, keeping its extension and case.
        String filename = InAppPurchase.getPhotePath(context) + File.separator + image;
        File file = new File(filename);
        if (file.exists()){

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (getDisplayMetrics().density < 2 || isLowMemoryClass())
                options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
            if (bitmap != null){
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } else
            L.e("File %s not exists", filename);
        return null;
    }

    public static int getLanguageDrawableResId(View view, String lang) {
        // For example, "EN" looks up drawable flag_en.
        return getDrawableResId(view, "flag_" + lang.toLowerCase());
    }

    /**
     * The drawable name comes from the localized Title_NavBar string, whatever lang is.
     */
    public static int getTitleDrawableResId(View view, String lang) {

        String name = App.get().getLocalizedString("Title_NavBar");
        return getDrawableResId(view, name);
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out; a zero width
     * or height makes createBitmap throw.
     */
    public static Bitmap bitmapFromView(View view){

        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else{
            //does not have background mDrawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * Double-checked locking on a volatile field. The metrics are filled into a local object
     * first, so no thread sees a half-filled one.
     */
    private static DisplayMetrics getDisplayMetrics(){
        if (metrics == null){
            synchronized (ImageUtils.class) {
                if (metrics == null){
                    Display display = ((WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    DisplayMetrics filled = new DisplayMetrics();
                    display.getMetrics(filled);
                    metrics = filled;
                }
            }
        }
        return metrics;
    }

    /**
     * The memory class is the per-app heap limit in MB, and 96 or less counts as low. It is
     * computed once, on first use.
     */
    private static Boolean isLowMemoryClass(){

        if (lowMemoryClass == null){
            synchronized (ImageUtils.class) {
                if (lowMemoryClass == null){

                    ActivityManager am = ((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE));
                    lowMemoryClass  =  am.getMemoryClass() <= 96;

                }
            }
        }

        return lowMemoryClass;
    }
}
