/*
 * Serializable item with a title, a start time, a thumbnail and an id, all empty strings by
 * default.
 */
package ir.velnotec.mytv.models;

import java.io.Serializable;

public class antensport implements Serializable {

    public String ttitle = "";
    public String StartAt = "";
    public String thumbnail = "";
    public String id = "";
}
