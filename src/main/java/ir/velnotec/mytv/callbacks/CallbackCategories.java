/*
 * Parsed category reply; callers show the categories only when status is "ok".
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CallbackCategories {

    public String status = "";
    public List<Category> categories = new ArrayList<>();
}
