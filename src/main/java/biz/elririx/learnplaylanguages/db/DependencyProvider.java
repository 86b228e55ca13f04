package biz.elririx.learnplaylanguages.db;

import android.content.Context;

import org.droidparts.AbstractDependencyProvider;
import org.droidparts.persist.sql.AbstractDBOpenHelper;

/**
 * Named by the manifest's droidparts_dependency_provider: gives droidparts' EntityManagers the
 * app's own database.
 */
public class DependencyProvider extends AbstractDependencyProvider {

    private final DbOpenHelper dbOpenHelper;

    public DependencyProvider(Context ctx) {
        super(ctx);
        dbOpenHelper = new DbOpenHelper(ctx);
    }

    @Override
    public AbstractDBOpenHelper getDBOpenHelper() {
        return dbOpenHelper;
    }
}
