package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NewListForm extends Form implements CommandListener {
    TextField t;
    private int type;
    private int parentId;
    
    public NewListForm(int parentId, int type) {
        super(Strings.createPlaylistLabel);
        try {
            this.parentId = parentId;
            this.type = type;
            initForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            int plid = mme.playlistManager.addPlaylist(t.getString(), parentId);
            
            mme.setScreen(new RootListScreen(plid, parentId, type));
        }
        if (c.getCommandType() == Command.CANCEL) {
            mme.setScreen(new EntryListScreen(parentId, type, 0));
        }
    }

    private void initForm() throws Exception {
        t = new TextField(Strings.playlistNamePrompt, "new_list", 50, 0);
        this.append(t);
        this.setCommandListener(this);
        this.addCommand(new Command(Strings.okLabel, Command.OK, 1));
        this.addCommand(new Command(Strings.cancelLabel, Command.CANCEL, 0));
    }
}
