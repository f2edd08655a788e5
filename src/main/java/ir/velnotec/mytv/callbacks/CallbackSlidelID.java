/*
 * Has the same shape as CallbackChannelID: a status string plus a ChannelID response that starts
 * null.
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.ChannelID;

public class CallbackSlidelID {

    public String status = "";
    public ChannelID response=null;

}
