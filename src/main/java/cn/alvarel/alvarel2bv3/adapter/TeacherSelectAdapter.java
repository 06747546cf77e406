/*
 * Lists teachers with a check box, round avatar, name and an alphabet header, and implements
 * SectionIndexer so that a section is the upper-cased first character of a teacher's first_letter,
 * used as a char code. A header is drawn on a row only when that row is the first with its
 * section. Check box taps go to an OnCheckChangeListener with the requested new state and the
 * position; the adapter never changes isChecked, so the box updates when the caller changes the
 * model and rebinds.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TeacherSelectAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<TeacherModel.TeacherEntity> teachers;
    /**
     * Read only on check box taps, so it may be set after rows are bound.
     */
    private OnCheckChangeListener listener;

    public TeacherSelectAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {

        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_select, parent, false);
            holder.checkbox = (ImageButton) convertView.findViewById(R.id.select_checkbox);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.select_avartar);
            holder.name = (TextView) convertView.findViewById(R.id.select_name);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // With no avatar URL, a drawable is generated from the name and the sex value as a string;
        // otherwise the URL is sized to the view's current width and height.
        if (TextUtils.isEmpty(teachers.get(position).getAvatar())){
            holder.avatar.setImageDrawable(Utils.createAvatarDrawable(context,teachers.get(position).getName(), String.valueOf(teachers.get(position).getSex())));
        }else{
            holder.avatar.setImageURI(Uri.parse(Utils.getImageUrlWithSize(context,teachers.get(position).getAvatar(),holder.avatar.getWidth(),holder.avatar.getHeight(), Utils.IMGTYPE.WH)));
        }
        RoundingParams roundingParams = new RoundingParams();

        roundingParams.setRoundAsCircle(true);
        holder.avatar.getHierarchy().setRoundingParams(roundingParams);

        // A header shows only on the first row whose section matches, so rows should be sorted by
        // first_letter to keep each letter together. The row's section and the lookup both use the
        // upper-cased first char.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)){
            holder.catalog.setVisibility(View.VISIBLE);
            // The header shows the first character of first_letter as stored, without
            // upper-casing, while the section test uses the upper-cased form.
            holder.catalog.setText(teachers.get(position).getFirst_letter().substring(0,1));
        }else{
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(teachers.get(position).getName());
        final boolean checked = teachers.get(position).isChecked();
        if (checked){
            holder.checkbox.setBackgroundResource(R.mipmap.check_box_check);
        }else{
            holder.checkbox.setBackgroundResource(R.mipmap.check_box_uncheck);
        }
        // Captures this bind's checked value and position and requests the opposite state, e.g. an
        // unchecked row at index 3 reports true and 3.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked){
                    listener.onCheckChanged(false,position);
                }else{
                    listener.onCheckChanged(true,position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder{

        ImageButton checkbox;
        SimpleDraweeView avatar;
        TextView name;

        TextView catalog;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Scans from the top and returns the first index whose upper-cased first char equals the
     * section code, or -1 if none; e.g. section 90, the code of 'Z', matches a first_letter
     * starting with 'z' or 'Z'.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0;i<getCount();i++){
            String name = teachers.get(i).getFirst_letter();
            char firstChar = name.toUpperCase().charAt(0);
            if (firstChar == section){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns -1 for a null or empty list. Otherwise it returns the upper-cased first char of
        // first_letter, matching getPositionForSection.
        if (teachers == null||teachers.size() == 0){
            return -1;
        }
        return teachers.get(position).getFirst_letter().toUpperCase().charAt(0);
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean selected, int position);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }
}
