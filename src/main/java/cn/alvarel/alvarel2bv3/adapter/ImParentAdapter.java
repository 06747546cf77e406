/*
 * Binds teacher entries to rows showing a round avatar, the name and a delete icon, and forwards
 * delete taps by row position to an OnDeleteListener. The adapter never edits the list it holds by
 * reference, so the caller removes the entry and calls notifyDataSetChanged to drop a row.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 老师列表的Adapter，每项带删除图标
 */
public class ImParentAdapter extends BaseAdapter{

    private Context context;
    private List<TeacherModel.TeacherEntity> teachers;
    /**
     * Read only when a delete icon is tapped, so it may be set after rows are bound.
     */
    private ImParentAdapter.OnDeleteListener listener;

    public void setOnDeleteListener(ImParentAdapter.OnDeleteListener listener) {
        this.listener = listener;
    }

    public ImParentAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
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

    /**
     * Row views are cached in a ViewHolder on the tag, so a recycled row has every holder field
     * set again below.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_im_parent, parent,false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_parent_avartar);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.deleteIcon = (IconTextView) convertView.findViewById(R.id.icon_delete);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A null or empty avatar URL falls back to a drawable built from the name and the sex
        // value as a string; otherwise the URL is sized to the view's current width and height.
        if (TextUtils.isEmpty(teachers.get(position).getAvatar())){
            holder.avatar.setImageDrawable(Utils.createAvatarDrawable(context,teachers.get(position).getName(), String.valueOf(teachers.get(position).getSex())));
        }else{
            holder.avatar.setImageURI(Uri.parse(Utils.getImageUrlWithSize(context,teachers.get(position).getAvatar(),holder.avatar.getWidth(),holder.avatar.getHeight(), Utils.IMGTYPE.WH)));
        }
        // Applied on each bind so both the generated drawable and a loaded image appear as
        // circles.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        holder.avatar.getHierarchy().setRoundingParams(roundingParams);

        holder.name.setText(teachers.get(position).getName());

        // The click handler is replaced on every bind and captures this call's position, so a
        // recycled row reports its current index.
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v){
                listener.onDelete(position);
            }
        });
        return convertView;
    }

    class ViewHolder{
        SimpleDraweeView avatar;
        TextView name;
        IconTextView deleteIcon;
    }
    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
