/*
 * Shows a dialog where the user picks the desktop grid size, using a vertical picker for lines and
 * a horizontal picker for rows, and each change is redrawn at once on a preview GridView.
 * onCreateDialog loads the stored size first, because both setup methods read gridSize to seed
 * their pickers and the preview. The Done button saves the new size through LauncherPreferences
 * and asks the launcher to rebuild its device profile and reload its model, but only when one of
 * the values differs from what was loaded.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;

import java.lang.reflect.Field;

public class DesktopGridDialogFragment extends DialogFragment {
    /**
     * Rows are kept in x and lines in y; the setup methods and the Done handler share this field,
     * and the handler compares against it before overwriting it in place.
     */
    private Point gridSize;
    private NumberPicker linePicker;
    private NumberPickerHorizontal rowPicker;
    private LauncherPreferences settings;
    private GridView gridView;

    private void loadGridSize() {
        settings = LauncherPreferences.getInstance();
        gridSize = settings.getDesktopGridSize();

        // Fall back to a 4x5 grid when no valid size is stored
        if (gridSize == null || gridSize.x == -1 || gridSize.y == -1) {
            // A stored Point with -1 in either coordinate is reused and both coordinates are
            // overwritten, so a half-set size such as (6, -1) becomes 4x5 rather than 6x5.
            if (gridSize == null) {
                gridSize = new Point();
            }
            gridSize.x = 4;
            gridSize.y = 5;
        }

    }

    // Replaces NumberPicker's private selection divider drawable via reflection
    private void setPickerDivider(NumberPicker picker) {
        // Declared fields are scanned by name: the first match is set and the loop stops, and if
        // nothing matches the picker keeps its default divider.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field f : fields) {
            if (f.getName().equals("mSelectionDivider")) {
                f.setAccessible(true);
                try {
                    // Each caught failure is only logged, and the picker stays usable with its
                    // default divider.
                    f.set(picker, getResources().getDrawable(R.drawable.setting_desktop_grid_numberpicker_selection_divider));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void setupRowPicker() {
        // The range is 4 to 8 with no wrap-around; the picker and the preview are both seeded from
        // gridSize.x so they agree before the first change, and each later change redraws the
        // preview's rows.
        rowPicker.setMinValue(4);
        rowPicker.setMaxValue(8);
        rowPicker.setValue(gridSize.x);
        gridView.setRows(gridSize.x);
        rowPicker.setWrapSelectorWheel(false);
        rowPicker.setOnValueChangedListener(new NumberPickerHorizontal.OnValueChangedListener() {

            @Override
            public void onValueChanged(NumberPickerHorizontal picker, int oldVal, int newVal) {
                gridView.setRows(newVal);
            }
        });
    }

    private void setupLinePicker() {
        linePicker.setMinValue(4);
        linePicker.setMaxValue(8);
        // The line picker is seeded the same way from gridSize.y, and each change redraws the
        // preview's lines.
        linePicker.setValue(gridSize.y);
        gridView.setLines(gridSize.y);
        linePicker.setWrapSelectorWheel(false);
        linePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                gridView.setLines(newVal);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadGridSize();
        View view = View.inflate(getActivity(), R.layout.setting_desktop_grid_dialog_layout, null);
        // setupLinePicker uses both linePicker and gridView, so both lookups must happen before
        // it; in the same way, rowPicker must be found before setupRowPicker runs.
        linePicker = (NumberPicker) view.findViewById(R.id.number_picker);
        gridView = (GridView) view.findViewById(R.id.myview);
        setupLinePicker();
        setPickerDivider(linePicker);
        rowPicker = (NumberPickerHorizontal) view.findViewById(R.id.number_picker_horizontal);
        setupRowPicker();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.pref_grid_dialog_done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Pressing Done with both values unchanged skips the save and the launcher reload.
                if (rowPicker.getValue() == gridSize.x && linePicker.getValue() == gridSize.y) {
                    return;
                }

                // gridSize is updated in place and saved, then the launcher is notified, its
                // device profile is reset and its model is reloaded, in that order.
                gridSize.x = rowPicker.getValue();
                gridSize.y = linePicker.getValue();
                settings.setDesktopGridSize(gridSize, false);
                LauncherApp.getInstance().onGridSizeChanged();
                LauncherApp.getInstance().getLauncher().resetDeviceProfile();
                LauncherApp.getInstance().getModel().reload();
                dialog.dismiss();
            }

        });

        return builder.create();
    }

}
