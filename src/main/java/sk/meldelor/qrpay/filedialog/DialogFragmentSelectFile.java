/*
 * Shows a dialog that browses either the local file system or a Storage Access Framework tree
 * given as a content: URI. It reports the chosen file, or in folder mode the current folder, to a
 * listener. The current location lives in dir. Each tap changes dir, refills the list through
 * fillList and makes the adapter redraw, until a file tap or the folder button closes the dialog.
 * Local paths join parts with '/' and content URIs with the encoded '%2F'. dir survives recreation
 * through the saved state.
 */
package sk.meldelor.qrpay.filedialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.meldelor.qrpay.R;

public class DialogFragmentSelectFile extends DialogFragment {

    private String dir;
    private String mask;
    private boolean isSelectFolder;
    private OnFileSelectedListener listener;
    private List<FileInfo> list;
    private ArrayAdapterFiles adapter;

    public interface OnFileSelectedListener { void onFileSelected(String fn); }

    /**
     * Arguments go into the bundle so the framework can recreate the fragment with them. The
     * listener is not stored there; it is set separately or taken from the activity.
     */
    public static DialogFragmentSelectFile newInstance(String dir, String mask, boolean isSelectFolder) {

        DialogFragmentSelectFile fragment = new DialogFragmentSelectFile();
        Bundle args = new Bundle();
        args.putString("dir", dir);
        args.putString("mask", mask);
        args.putBoolean("isSelectFolder", isSelectFolder);
        fragment.setArguments(args);

        return fragment;
    }

    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mask = getArguments().getString("mask");
        isSelectFolder = getArguments().getBoolean("isSelectFolder");
        // After recreation the saved dir takes precedence, so the user stays in the folder they
        // reached; mask and mode always come from the arguments.
        Bundle extra = savedInstanceState == null ? getArguments() : savedInstanceState;
        dir = extra.getString("dir");
        // An empty regexp matches only an empty name, so no entry is highlighted.
        if (mask == null) mask = "";
        else mask = MaskToRegexp(mask);
        // A trailing slash is cut, so /sdcard/ becomes /sdcard and appending "/" plus a name does
        // not double it. A lone "/" is kept as the root.
        if (dir != null && dir.length() > 1 && dir.endsWith("/"))
            dir = dir.substring(0, dir.length() - 1);

        list = new ArrayList<>();
        fillList(list, dir);
        LayoutInflater li = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.layout_filelist, null);
        ListView listView = view.findViewById(R.id.listView_files);
        adapter = new ArrayAdapterFiles(getActivity(), list, mask);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adapter);
        Button buttonSelectFolder = view.findViewById(R.id.button_selectFolder);
        if (!isSelectFolder) buttonSelectFolder.setVisibility(View.GONE);
        else buttonSelectFolder.setOnClickListener(onClickListener);
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Material_Dialog_Alert))
            .setView(view)
            .setTitle(!isSelectFolder ? R.string.Select_file : R.string.Select_directory)
            .create();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dir", dir);
    }

    @Override public void onResume() {
        // Stretches the dialog window to full height each time it resumes, so the list has room.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams)params);
        super.onResume();
    }

    public void setListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When setListener was not called, the host activity must implement
            // OnFileSelectedListener or this cast fails. The folder is reported with a trailing
            // slash.
            if (listener == null) listener = (OnFileSelectedListener)getActivity();
            listener.onFileSelected(dir + "/");
            dismiss();
        }
    };

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            String separator;

            // Content URIs encode a path's slash as %2F, so that is the separator for moving into
            // and out of tree folders.
            if(dir.startsWith("content:")){
                separator="%2F";
            }else{
                separator="/";
            }
            FileInfo fi = list.get(position);
            if (fi.isDirectory) {
                // At the root, adding "/" plus the name would give "//name", so the name is
                // appended directly.
                dir += dir.equals("/") ? fi.name : separator + fi.name;
            } else {//je to parent
                // The head row is a back entry. For /sdcard/Download, cutting at the last '/'
                // gives /sdcard; from "/" the cut gives the empty string, which fillList lists as
                // the root.
                if (fi.isBack) {
                    // skrat ten string dir o jednu poslednu cast
                    dir = dir.substring(0, dir.lastIndexOf(separator));
                } // else je to file
                else if (fi.name.equals("/") || (fi.name.startsWith("content:") && (!fi.name.contains("%2F"))) || isSelectFolder) {
                    // This branch is reached for a head row that is not a back entry, such as a
                    // content URI without %2F, or for any file in folder mode. Nothing is
                    // selected; the list is only reloaded.
                    fillList(list, dir);
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    //for SAF files
                    if(dir.startsWith("content:")){
                        // For a tree, the reported value is the document's own URI rather than a
                        // joined string.
                        dir=fi.uri;
                    }else{
                        dir += dir.equals("/") ? fi.name : "/" + fi.name;
                    }
                    if (listener == null) listener = (OnFileSelectedListener)getActivity();
                    listener.onFileSelected(dir);
                    dismiss();
                    return;
                }
            }
            // Directory and back steps both end here, with the list rebuilt for the new dir.
            fillList(list, dir);
            adapter.notifyDataSetChanged();
        }
    };

    private void fillList(List<FileInfo> list, String path) {

        // The adapter holds this same list object, so it is cleared and refilled in place rather
        // than replaced.
        list.clear();

        // An empty path, reached by going back from "/", lists the root without any head row.
        if (path.isEmpty()) {
            path = "/";
        }
        else {
            // The first row is the current location itself, created as a back entry. For a content
            // tree it stays a back entry only while the URI contains %2F.
            FileInfo fi = new FileInfo(path);
            if (path.startsWith("content:")) {
                DocumentFile d= DocumentFile.fromTreeUri(getActivity(), Uri.parse(path));
                fi.isReadable=d.canRead();
            } else {
                fi.isReadable = new File(path).canRead();
            }

            if (path.startsWith("content:")) {
                fi.isBack = path.contains("%2F");
            }
            list.add(fi);
        }

        if (path.startsWith("content:")) {
            DocumentFile[] documentFiles =  DocumentFile.fromTreeUri(getActivity(), Uri.parse(path)).listFiles();
            if(documentFiles!=null) {
                // Prefixing a space to folders and a tilde to files puts every folder before every
                // file, since ' ' sorts before '~'; uppercasing makes the order ignore case, e.g.
                // " DOCS" before "~A.TXT".
                Arrays.sort(documentFiles, (o1, o2) ->
                        ((o1.isDirectory() ? " " : "~") + o1.getName().toUpperCase()).compareTo((!o2.isDirectory() ? "~" : " ") + o2.getName().toUpperCase()));

                for (DocumentFile d : documentFiles) {
                    list.add(new FileInfo(d));
                }
            }
        }else {
            // listFiles returns null when the folder can't be listed, which leaves only the head
            // row.
            File[] files = new File(path).listFiles();
            if (files != null) {
                Arrays.sort(files, (o1, o2) ->
                        ((o1.isDirectory() ? " " : "~") + o1.getName().toUpperCase()).compareTo((!o2.isDirectory() ? "~" : " ") + o2.getName().toUpperCase()));

                for (File f : files) {
                    list.add(new FileInfo(f));
                }
            }
        }
    }

    /**
     * Turns a wildcard mask into a regexp: '.' becomes a literal dot and '*' becomes ".+", which
     * needs at least one character. For example, *.pdf gives .+\.pdf, which matches a.pdf but not
     * .pdf. Every other character, including regexp symbols, is copied unchanged.
     */
    private static String MaskToRegexp(String mask) {
        StringBuilder sb = new StringBuilder();
        for(int p=0; p<mask.length(); p++) {
            char ch = mask.charAt(p);
            switch(ch) {
                case '.': sb.append("\\."); break;
                case '*': sb.append(".+"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
