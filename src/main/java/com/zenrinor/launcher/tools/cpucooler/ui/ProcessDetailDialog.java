package com.zenrinor.launcher.tools.cpucooler.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;

/**
 * The details of one listed process: its app's name and icon, then process name, pid, CPU,
 * memory, state, threads and user.
 */
public class ProcessDetailDialog extends AlertDialog {

    public ProcessDetailDialog(Context context, ProcessInfo info) {
        super(context);
        setTitle(info.appName);
        setIcon(info.icon);
        setMessage(context.getString(R.string.cpu_process_detail, info.processName, info.pid, info.cpu,
                Formatter.formatFileSize(context, info.memory), info.priority, info.niceValue, info.uid));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
