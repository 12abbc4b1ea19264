/*
 * Binds a list of FileInfo entries to rows of the file picker, reusing row views through a holder
 * kept in each view's tag. The adapter holds the same list object the dialog refills before
 * calling notifyDataSetChanged. Rows are coloured by readability and by whether the name matches
 * the mask regexp.
 */
package sk.meldelor.qrpay.filedialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sk.meldelor.qrpay.R;

public class ArrayAdapterFiles extends ArrayAdapter<FileInfo> {
    private final List<FileInfo> list;
    private LayoutInflater inflater;
    private String mask;

    ArrayAdapterFiles(Context context, List<FileInfo> list, String mask) {
        super( context.getApplicationContext(), R.layout.layout_fileline, list );

        this.list = list;
        this.mask = mask;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressLint("ViewHolder, DefaultLocale")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, so a row is inflated and its child views are looked up only once;
        // later calls read them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_fileline, null, true);
            holder = new ViewHolder();
            holder.imageviewIcon = view.findViewById(R.id.imageView_icon);
            holder.textviewName = view.findViewById(R.id.textView_filename);
            holder.textviewSize = view.findViewById(R.id.textView_filesize);
            holder.textviewTime = view.findViewById(R.id.textView_filetime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        FileInfo fi = list.get(position);

        // Unreadable entries take the first colour even when they match the mask. Otherwise a name
        // matching the regexp, such as report.pdf against .+\.pdf, takes the second colour.
        int color;
        if (!fi.isReadable)
            color = 0xff808080;
        else if (fi.name.matches(mask) )
            color = 0xff90caf9;
        else
            color = 0xffffffff;

        holder.textviewName.setTextColor(color);
        holder.textviewName.setText(fi.name);
        // Each field is set on every call, and left empty for directories, because a recycled row
        // may still show another entry's values.
        holder.textviewSize.setText(fi.isDirectory ? "" : fi.sizeAsString);

        // INVISIBLE rather than GONE keeps the icon's space in the row.
        holder.imageviewIcon.setVisibility(fi.isDirectory || fi.isBack ? View.VISIBLE : View.INVISIBLE);

        if (fi.isBack) holder.imageviewIcon.setImageResource(R.drawable.ic_arrow_back_white_36dp);
        else if (fi.isDirectory) holder.imageviewIcon.setImageResource(R.drawable.ic_folder_white_36dp);

        holder.textviewTime.setText(fi.isDirectory ? "" : fi.timeAsString);

        return view;
    }

    class ViewHolder {
        TextView textviewName;
        TextView textviewSize;
        TextView textviewTime;
        ImageView imageviewIcon;
    }
}
