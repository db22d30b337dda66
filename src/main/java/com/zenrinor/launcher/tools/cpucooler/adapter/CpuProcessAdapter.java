/*
 * Lists running app processes in a RecyclerView, one row per ProcessInfo, showing each app's icon,
 * name and a CPU level from 1 to 5 on a progress bar and as text. The adapter keeps the list
 * reference it was given, so clearItems and addItems change the caller's list directly. Tapping a
 * row's checkbox flips that entry's checked flag, rebinds every row and then tells the
 * CheckedChangeListener whether any entry is still checked. When a row's ripple finishes, a
 * ProcessDetailDialog opens for that entry.
 */
package com.zenrinor.launcher.tools.cpucooler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;
import com.zenrinor.launcher.tools.cpucooler.ui.CpuGuardProgressBar;
import com.zenrinor.launcher.tools.cpucooler.ui.ProcessDetailDialog;
import com.zenrinor.launcher.tools.cpucooler.ui.RippleView;
import com.zenrinor.launcher.util.OnSingleClickListener;

import java.util.List;

public class CpuProcessAdapter extends RecyclerView.Adapter {
    private List<ProcessInfo> processes;
    private Context context;
    private CheckedChangeListener listener;

    public CpuProcessAdapter(List<ProcessInfo> items, Context context, CheckedChangeListener listener) {
        this.processes = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports true if at least one entry is checked and false for an empty or fully unchecked
     * list, so the caller can enable or disable an action that needs a selection; the listener is
     * called without a null check.
     */
    private void notifyCheckedState() {
        boolean appCheck = false;
        for (int i = 0; i < processes.size(); i++) {
            if (processes.get(i).checked) {
                appCheck = true;
            }
        }
        listener.onCheckedChanged(appCheck);
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated without attaching it to the parent, because RecyclerView attaches
        // rows itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listview_memory_clean, parent, false);
        return new ProcessViewHolder(v);
    }

    public void clearItems() {
        int size = processes.size();
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                processes.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here.
        return processes == null ? 0 : processes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProcessViewHolder processViewHolder = (ProcessViewHolder) holder;

        final ProcessInfo info = processes.get(position);
        if (info == null) return;
        processViewHolder.iconView.setImageDrawable(info.icon);
        processViewHolder.nameView.setText(info.appName);
        processViewHolder.itemView.setTag(position);
        // Holders are reused for other rows, so the warning is hidden first and only shown again
        // for levels 4 and 5.
        processViewHolder.warningIcon.setVisibility(View.GONE);
        // Maps CPU percent to a level by descending thresholds, and the level is also stored on
        // the entry; for example, cpu 17 fails the first test, passes >16 and gets level 4 with
        // the warning, while cpu 5 falls through to level 1.
        if (info.cpu > 21) {
            processViewHolder.levelView.setText("5");
            processViewHolder.progressBar.setProgress(5);
            info.level = 5;
            processViewHolder.warningIcon.setVisibility(View.VISIBLE);
        } else if (info.cpu > 16) {
            processViewHolder.levelView.setText("4");
            processViewHolder.progressBar.setProgress(4);
            info.level = 4;
            processViewHolder.warningIcon.setVisibility(View.VISIBLE);

        } else if (info.cpu > 11) {
            processViewHolder.levelView.setText("3");
            processViewHolder.progressBar.setProgress(3);
            info.level = 3;
        } else if (info.cpu > 5) {
            processViewHolder.progressBar.setProgress(2);
            processViewHolder.levelView.setText("2");
            info.level = 2;
        } else {
            processViewHolder.progressBar.setProgress(1);
            processViewHolder.levelView.setText("1");
            info.level = 1;
            // A reading of 0 is raised to 1, so level-1 entries never show zero CPU after they
            // have been bound.
            if (info.cpu == 0) {
                info.cpu = 1;
            }
        }
        // The checkbox is set from the model every time, since a reused holder may still show
        // another row's state.
        if (info.checked) {
            processViewHolder.checkBox.setChecked(true);
        } else {
            processViewHolder.checkBox.setChecked(false);
        }
        processViewHolder.checkBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                info.checked = (info.checked ? false : true);
                // The whole list is rebound before the listener is told, so the rows already match
                // the new flags when the listener runs.
                notifyDataSetChanged();
                notifyCheckedState();
            }
        });
        ((ProcessViewHolder) holder).rippleView.setOnRippleCompleteListener(new RippleView.RippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                new ProcessDetailDialog(context, info).show();
            }
        });
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values.
     */
    public static class ProcessViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView levelView;
        CheckBox checkBox;
        CpuGuardProgressBar progressBar;
        private final RippleView rippleView;
        private final ImageView warningIcon;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            levelView = (TextView) itemView.findViewById(R.id.level);
            checkBox = (CheckBox) itemView.findViewById(R.id.cpu_checkbox);
            progressBar = (CpuGuardProgressBar) itemView.findViewById(R.id.cpu_guard_progress_bar);
            rippleView = (RippleView) itemView.findViewById(R.id.ripple);
            warningIcon = (ImageView) itemView.findViewById(R.id.icon_warning);
        }
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean appCheck);
    }

    /**
     * The start index is read before addAll so that the inserted range begins at the old end; with
     * 3 entries and 2 added, positions 3 and 4 are reported.
     */
    public void addItems(List<ProcessInfo> processInfos) {
        int start = processes.size();
        processes.addAll(processInfos);
        notifyItemRangeInserted(start, processInfos.size());
    }
}
