/*
 * droidparts entity with two columns, sku and status; the empty constructor lets droidparts create
 * instances when it reads rows.
 */
package biz.elririx.learnplaylanguages.db.model;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * A bought product. status 1 means its content is ready.
 */
public class IAPItem extends Entity {

    @Column
    public String sku;
    @Column
    public int status;

    public IAPItem() {
    }

    /**
     * status stays 0 until setStatus is called.
     */
    public IAPItem(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
