/*
 * Asks for a section number, prefilled with the reader's current scroll position. On OK it passes
 * the parsed number to BookReader.setPosition, and this method changes no screen on that path.
 * BACK returns to the reader.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
    * Display section number choice form
    */
    class SectionNumberForm extends Form implements CommandListener {
      TextField  sectionField;

      

       public SectionNumberForm() {
        super(Strings.quickJumpLabel);
        try {initForm();}catch (Exception e){
            e.printStackTrace();
        }
    }
      /**CommandListener implementation*/
      public void commandAction(Command c, Displayable s) {
          
        if (c.getCommandType() == Command.OK) {
          try {
            // On success the form remains the current screen as far as this method goes. Only BACK
            // leaves it.
            BookReader.setPosition(Integer.parseInt(sectionField.getString()));
          } catch (NumberFormatException e) {
            // an empty field or a lone minus sign is no section: the form stays
          }
        }
        if ((c.getCommandType() == Command.BACK)){
            mme.setScreen(mme.reader);
           
        }
      }
      
      private void initForm() throws Exception {
        // Created with ANY constraints and a size of 15, then narrowed to numeric input with at
        // most 10 characters, which still fits any int value.
        sectionField=new TextField("", "", 15, TextField.ANY);
        sectionField.setLabel(Strings.sectionPrompt);
        sectionField.setConstraints(TextField.NUMERIC);
        sectionField.setMaxSize(10);
       
        // Prefilled with the current position, so pressing OK at once keeps that position.
        sectionField.setString(String.valueOf(BookReader.getScrollPosition()));
        setCommandListener(this);
        addCommand(new Command(Strings.okLabel,Command.OK,1));
        addCommand(new Command(Strings.cancelLabel, Command.BACK, 2));
        append(sectionField);
      }

    }
