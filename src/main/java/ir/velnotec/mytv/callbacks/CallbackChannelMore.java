/*
 * Holds a status string and a list of ButtonData posts; the list starts empty rather than null.
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.ButtonData;

import java.util.ArrayList;
import java.util.List;

public class CallbackChannelMore {

    public String status = "";
    public List<ButtonData> posts = new ArrayList<>();
}
