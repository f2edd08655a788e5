/*
 * Holds a status string and one ChannelID response, which stays null until filled.
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.ChannelID;

public class CallbackChannelID {

    public String status = "";
    public ChannelID response=null;

}
