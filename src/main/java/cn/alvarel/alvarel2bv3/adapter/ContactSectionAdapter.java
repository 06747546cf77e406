/*
 * getView asks getSectionForPosition for a row's letter and shows the header only when
 * getPositionForSection names that same row as the letter's first. Both methods read letters
 * through letterAt, which upper-cases the first character of first_letter and maps an empty one to
 * '#'. Rows reuse inflated views through the ViewHolder kept in the view's tag.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Teacher contact list with a letter header over the first row of each letter. A section is the
 * char code of a teacher's first_letter, e.g. 'B' is 66; the list must be sorted by that letter.
 */
public class ContactSectionAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<TeacherModel.TeacherEntity> teachers;

    public ContactSectionAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows; the other methods index teachers directly.
        return teachers == null ? 0 : teachers.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_section, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.contact_catalog);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.contact_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because convertView may still show another teacher.
        TeacherModel.TeacherEntity teacher = teachers.get(position);
        int section = getSectionForPosition(position);
        // Example with letters A, B, B: row 2 has section 66, and getPositionForSection(66) gives
        // 1, so row 2 hides its header and row 1 shows "B".
        if (section != -1 && position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The char code turns back into its letter, e.g. 66 gives "B" and 35 gives "#".
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(teacher.getName());
        Utils.setAvatar(context, teacher.getName(), String.valueOf(teacher.getSex()), holder.avatar, teacher.getAvatar());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section objects are offered, so the position and section lookups are the only
        // indexing this adapter gives.
        return null;
    }

    /**
     * First row whose letter is this section, or -1 when no row has it.
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on each call, so binding a row costs up to one pass over the rows
        // before it; in an unsorted list a letter that appears in two places shows its header only
        // at the first.
        for (int i = 0; i < getCount(); i++) {
            if (letterAt(i) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The letter of the row as a char code, or -1 for a row outside the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        return letterAt(position);
    }

    private int letterAt(int position) {
        String letter = teachers.get(position).getFirst_letter();
        if (TextUtils.isEmpty(letter)) {
            // Rows with an empty letter share one section, the char code 35 of '#'.
            return '#';
        }
        // Upper-casing puts 'b' and 'B' in the same section, 66.
        return Character.toUpperCase(letter.charAt(0));
    }

    static class ViewHolder {
        TextView catalog;
        SimpleDraweeView avatar;
        TextView name;
    }
}
