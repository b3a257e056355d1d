/*
 * Stand-in for the phone's file system: registers the "file" protocol in MicroEmulator (named
 * with --impl) and maps file:///0:/Misc/x to <phone.root>/0:/Misc/x on this machine. As on the
 * phone, create() and mkdir() make no missing parent folder.
 */
package com.siemens.mp.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class LocalFileSystem extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("file", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("file:///")) {
            throw new IOException("bad file URL " + name);
        }
        return new LocalFileConnection(name.substring("file:///".length()));
    }

    static class LocalFileConnection implements FileConnection {
        private final String path;
        private final File file;

        LocalFileConnection(String path) {
            this.path = path;
            this.file = new File(FileSystemRegistry.rootFolder(), path);
        }

        public boolean exists() {
            return file.exists();
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public Enumeration list() throws IOException {
            String[] names = file.list();
            if (names == null) {
                throw new IOException("not a folder: " + path);
            }
            Arrays.sort(names);
            Vector entries = new Vector();
            for (int i = 0; i < names.length; i++) {
                entries.addElement(new File(file, names[i]).isDirectory() ? names[i] + "/" : names[i]);
            }
            return entries.elements();
        }

        public void create() throws IOException {
            if (!file.createNewFile()) {
                throw new IOException("exists: " + path);
            }
        }

        public void mkdir() throws IOException {
            if (!file.mkdir()) {
                throw new IOException("cannot make " + path);
            }
        }

        public void delete() throws IOException {
            if (!file.delete()) {
                throw new IOException("cannot delete " + path);
            }
        }

        public long fileSize() throws IOException {
            return file.length();
        }

        public void setWritable(boolean writable) throws IOException {
            file.setWritable(writable);
        }

        public String getPath() {
            return "/" + (path.endsWith("/") ? path : path.substring(0, path.lastIndexOf('/') + 1));
        }

        public String getURL() {
            return "file:///" + path;
        }

        public InputStream openInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        public OutputStream openOutputStream() throws IOException {
            return new FileOutputStream(file);
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        /**
         * Empty in this stub: a closed Generic Connection Framework connection throws IOException
         * on later I/O, while this one goes on working, and its streams are closed only by
         * themselves.
         */
        public void close() {
        }
    }
}
