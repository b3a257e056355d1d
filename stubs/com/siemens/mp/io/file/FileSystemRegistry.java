/*
 * Stand-in for the phone maker's file system registry: the phone's roots ("0:/", "4:/") are the
 * sub-folders of the folder that the system property phone.root names (default: ./phone).
 */
package com.siemens.mp.io.file;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {

    static File rootFolder() {
        return new File(System.getProperty("phone.root", "phone"));
    }

    public static Enumeration listRoots() {
        Vector roots = new Vector();
        String[] names = rootFolder().list();
        if (names != null) {
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                if (new File(rootFolder(), names[i]).isDirectory()) {
                    roots.addElement(names[i] + "/");
                }
            }
        }
        return roots.elements();
    }
}
