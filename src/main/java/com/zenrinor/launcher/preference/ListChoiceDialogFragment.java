/*
 * Shows a titled single-choice list in an AlertDialog and reports the tapped row to one external
 * listener. Callers set labels, values and title through setData, may mark a row with
 * setSelectedValue, set the listener, then show the fragment. onCreateDialog inflates the layout,
 * and bindViews attaches a ChoiceAdapter that draws a radio button per row, checked only at
 * selectedIndex. A tap forwards to the listener and then dismisses. None of this state is saved,
 * so onCreate closes an instance the system recreates without data.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrinor.launcher.R;

public class ListChoiceDialogFragment extends DialogFragment {
    private String title;
    private CharSequence[] items;
    private TextView titleView;
    private ListView listView;
    private CharSequence[] values;
    /**
     * Defaults to 0, so the first row shows as checked unless setSelectedValue finds a match.
     */
    private int selectedIndex;
    private AdapterView.OnItemClickListener itemClickListener;

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        listView = (ListView) view.findViewById(R.id.dialog_lv);
        // An empty or null title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        ChoiceAdapter adapter = new ChoiceAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The external listener runs before dismiss and receives the same position the
                // adapter used.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Requires setData to have run first, since it reads values.length. An empty value, or one
     * with no match, leaves selectedIndex unchanged; for example, values {"a","b"} with "b" gives
     * index 1.
     */
    public void setSelectedValue(String value) {
        if (TextUtils.isEmpty(value)) return;
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                selectedIndex = i;
                break;
            }
        }
    }

    public void setData(String title, CharSequence[] items, CharSequence[] values) {
        this.title = title;
        this.items = items;
        this.values = values;
    }


    class ChoiceAdapter extends BaseAdapter {
        private Context context;
        private CharSequence[] items;

        public ChoiceAdapter(Context context, CharSequence[] items) {
            this.context = context;
            this.items = items;
            ListChoiceDialogFragment.this.values = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so listeners must go by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceViewHolder holder;
            // A recycled row already carries its holder in the tag, so the two child lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ChoiceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pref_single_choice, null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.dialog_rb);
                holder.nameView = (TextView) convertView.findViewById(R.id.dialog_item_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
            }
            holder.nameView.setText(items[position]);
            // The radio button takes neither focus nor clicks, so taps fall through to the row and
            // reach the list's item listener. Its checked state comes only from selectedIndex on
            // each bind.
            holder.radioButton.setFocusable(false);
            holder.radioButton.setClickable(false);
            if (selectedIndex == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return convertView;
        }
    }

    private class ChoiceViewHolder {
        public RadioButton radioButton;
        public TextView nameView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: setData and the listener are gone, so it closes rather than
        // crash or show a list whose taps store nothing.
        if (items == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_pref_single_choice, null);
        bindViews(view);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // An outside tap closes the dialog just like the Cancel button, and neither calls the item
        // listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }
}
