/*
 * Shows assignment users in a list, inflating a fresh item_assignment_dialog_list_layout row on
 * each getView call without reusing convertView, and fills the name text with each item's
 * getquality value.
 */
package ir.velnotec.mytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velnotec.mytv.R;
import ir.velnotec.mytv.models.AssignmentUserModel;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<AssignmentUserModel> {

    private final Context context;
    private final List<AssignmentUserModel> userList;

    public UserListAdapter(Context context, int resource, List<AssignmentUserModel> userList) {
        super(context, resource, userList);
        this.userList = userList;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.item_assignment_dialog_list_layout, parent, false);
        ImageView imageViewUserProfileImage = rowView.findViewById(R.id.iv_user_profile_image);
        TextView textViewUserName = rowView.findViewById(R.id.tv_user_name);
        // The text comes from the stored list at this position. That is the same list handed to
        // the ArrayAdapter superclass, so positions match the adapter's count.
        textViewUserName.setText(userList.get(position).getquality());
        return rowView;
    }
}
