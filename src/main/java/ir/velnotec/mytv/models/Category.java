/*
 * Serializable category whose cid is -1 and whose name and image are empty until they are set.
 */
package ir.velnotec.mytv.models;

import java.io.Serializable;

public class Category implements Serializable {

    public long cid=-1;
    public String category_name="";
    public String category_image="";

}
