package com.zenrinor.launcher.swidget.speedup.provider;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The CPU temperature in °C, read from the first kernel thermal file that gives a plausible value;
 * 0 when the device has none.
 */
public class CPUTemperatureProvider {
    private static final String[] THERMAL_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/class/hwmon/hwmon0/temp1_input",
    };

    public CPUTemperatureProvider(Context context) {
    }

    public float getData() {
        for (String path : THERMAL_FILES) {
            float celsius = toCelsius(read(path));
            if (celsius > 0 && celsius < 150) {
                return celsius;
            }
        }
        return 0;
    }

    /** Kernels report millidegrees (45000), tenths (450) or degrees (45). */
    private static float toCelsius(float raw) {
        if (raw >= 1000) {
            return raw / 1000;
        }
        if (raw >= 150) {
            return raw / 10;
        }
        return raw;
    }

    private static float read(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? 0 : Float.parseFloat(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
