/*
 * Lists mounted storage volumes by reading /proc/mounts and puts the platform's default external
 * storage first. Only lines that mention vfat or /mnt are parsed. The default path is kept, and
 * vold-managed block devices are kept unless they are secure, asec, obb, mapper or tmpfs mounts. A
 * set of mount points already seen drops duplicates. The default path is also added from
 * Environment when /proc/mounts never listed it but it is mounted. StorageInfo holds each result
 * and builds a readable label.
 */
package com.quanevo.bfg.placeholder;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provides access to the external SD card (microSDHC)
 */
public class StorageUtils
{
    private static final String TAG = "StorageUtils";

    static public class StorageInfo
    {
        public final String path;
        public final boolean internal;
        public final boolean readonly;
        /**
         * -1 for the default volume. Other volumes are numbered 1, 2, 3 in the order they appear.
         */
        public final int display_number;

        StorageInfo(String path, boolean internal, boolean readonly, int display_number)
        {
            this.path = path;
            this.internal = internal;
            this.readonly = readonly;
            this.display_number = display_number;
        }

        /**
         * Internal takes priority over numbering. A non-internal volume numbered 2 or more shows
         * its number, as in "SD card 2 (Read only)", while 1 and -1 both give plain "SD card".
         */
        public String getDisplayName()
        {
            StringBuilder res = new StringBuilder();
            if (internal)
            {
                res.append("Internal SD card");
            }
            else if (display_number > 1)
            {
                res.append("SD card ").append(display_number);
            }
            else
            {
                res.append("SD card");
            }
            if (readonly)
            {
                res.append(" (Read only)");
            }
            return res.toString();
        }
    }

    public static List<StorageInfo> getStorageList()
    {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        String def_path = Environment.getExternalStorageDirectory().getPath();
        // Internal here only means not removable, as reported by Environment.
        boolean def_path_removable = Environment.isExternalStorageRemovable();
        boolean def_path_internal  = !def_path_removable;
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(
                Environment.MEDIA_MOUNTED) || def_path_state.equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);
        // Used only when the default path is added from Environment at the end. A default path
        // found in /proc/mounts takes its read-only flag from the mount options instead.
        boolean def_path_readonly   = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader buf_reader   = null;
        try
        {
            HashSet<String> paths   = new HashSet<String>();
            buf_reader              = new BufferedReader(new FileReader("/proc/mounts"));
            Log.d(TAG,"/proc/mounts");
            String line;
            int cur_display_number  = 1;

            while ((line = buf_reader.readLine()) != null)
            {
                Log.d(TAG,line);
                if (line.contains("vfat") || line.contains("/mnt"))
                {
                    // A /proc/mounts line holds device, mount point, file system type and options,
                    // in that order. For example, "/dev/block/vold/x /mnt/sdcard vfat rw 0 0"
                    // gives mount point /mnt/sdcard with readonly false.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); //skip device
                    String mount_point = tokens.nextToken(); //mount point
                    // This check comes before the options are read, so a later entry for the same
                    // mount point never changes the first entry's read-only flag.
                    if(paths.contains(mount_point))
                    {
                        continue;
                    }

                    tokens.nextToken(); //skip file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(","));//flags
                    // Read-only only when the options list contains exactly ro.
                    boolean readonly = flags.contains("ro");

                    if (mount_point.equals(def_path))
                    {
                        paths.add(def_path);
                        // Inserted at index 0 so the default volume comes first even if vold
                        // volumes were added before it.
                        list.add(0, new StorageInfo(def_path, def_path_internal, readonly, -1));
                    }
                    else if (line.contains("/dev/block/vold"))
                    {
                        if(!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper") && !line.contains("tmpfs"))
                        {
                            paths.add(mount_point);
                            // The display number increases only for vold volumes that are kept, so
                            // filtered lines leave no gaps in the numbering.
                            list.add(new StorageInfo(mount_point, false, readonly, cur_display_number++));
                        }
                    }
                }
            }

            // Adds the default path when no mount line matched it but Environment reports it
            // mounted. If /proc/mounts cannot be read, this step is skipped and the list comes
            // back empty.
            if (!paths.contains(def_path) && def_path_available)
            {
                //no def_path in list
                list.add(0, new StorageInfo(def_path, def_path_internal, def_path_readonly, -1));
            }
        }
        catch (FileNotFoundException e){e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
        finally
        {
            if (buf_reader != null)
            {
                // Close errors are ignored, and the list is returned either way.
                try{buf_reader.close();} catch (IOException ex) {}
            }

        }
        return list;
    }
}
