/*
 * Stand-in for the phone maker's file API (com.siemens.mp.io.file), which no package registry
 * serves. Only the members that the MIDlet calls. LocalFileSystem implements it on this machine.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    boolean exists();

    boolean isDirectory();

    Enumeration list() throws IOException;

    void create() throws IOException;

    void mkdir() throws IOException;

    void delete() throws IOException;

    long fileSize() throws IOException;

    void setWritable(boolean writable) throws IOException;

    String getPath();

    String getURL();
}
