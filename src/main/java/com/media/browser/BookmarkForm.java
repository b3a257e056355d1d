/*
 * Form that asks for a bookmark name, prefilled with "new_mark" and limited to 50 characters. OK
 * passes the typed name to mme.reader.saveBookmark and returns to the reader; Cancel opens a new
 * BookmarksList.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class BookmarkForm extends Form implements CommandListener {
    TextField nameField;
    private int position;
    private int flags;

    public BookmarkForm() {
        super("New bookmark");

        try {
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            mme.reader.saveBookmark(nameField.getString());
            mme.setScreen(mme.reader);
        }

        if (c.getCommandType() == Command.CANCEL) {
            mme.setScreen(new BookmarksList());
        }
    }

    private void buildForm() throws Exception {
        // The field is kept because commandAction reads its string when OK is pressed.
        nameField = new TextField("Enter name of new bookmark", "new_mark", 50, TextField.ANY);
        this.append(nameField);

        // Registering itself as listener sends both commands to commandAction.
        this.setCommandListener(this);

        this.addCommand(new Command(Strings.okLabel, Command.OK, 1));
        this.addCommand(new Command(Strings.cancelLabel, Command.CANCEL, 0));
    }
}
