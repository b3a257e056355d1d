/*
 * Builds a settings form with choice groups for load mode, skin, reader font and language, and
 * applies the choices when OK is pressed. buildItems fills each group with fixed entries followed
 * by file names found in a storage folder, keeping the file lists in arrays so commandAction can
 * map a selected index back to a file. Both OK and Back return to MainMenuScreen with the returnTo
 * value given to the constructor.
 */
package com.media.browser;

import com.belvalin.StorageHelper;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// settings form: load mode, skin, font and language
class OptionsForm extends Form implements CommandListener
{
	ChoiceGroup modeGroup;
	ChoiceGroup skinGroup;
	ChoiceGroup fontGroup;
        ChoiceGroup languageGroup;
	String[] fontFiles;
        String[] langFiles;
	String[] skinFiles;
	/**
	 * Passed unchanged to MainMenuScreen when the form closes.
	 */
	int returnTo;
	
	public OptionsForm(int returnTo)
	{

		super(mme.strings.settingsLabel);
		// If building fails the error is printed, and the form may be shown without its items or
		// commands, which are appended last.
		try
		{
                    this.returnTo=returnTo;
                    buildItems();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if(c.getCommandType() == Command.OK)
		{
			mme.settings.loadMode = modeGroup.getSelectedIndex();
			// For skin, font and language, index 0 means no change, index 1 loads "null.null", and
			// higher indexes map into the file list past the two fixed entries: index 3 picks
			// skinFiles[1].
			if(skinGroup.getSelectedIndex() == 1)
				mme.skin.loadSkin("null.null");
			else if(skinGroup.getSelectedIndex() > 1)
				mme.skin.loadSkin(skinFiles[skinGroup.getSelectedIndex() - 2]);
			// The font group is read even when it was not added to the form; an exclusive group
			// selects its first entry by default, so it then stays at no change.
			if(fontGroup.getSelectedIndex() == 1)
				mme.reader.recalcFont("null.null");
			else if(fontGroup.getSelectedIndex() > 1)
				mme.reader.recalcFont(fontFiles[fontGroup.getSelectedIndex() - 2]);
                        if(languageGroup.getSelectedIndex() == 1)
				mme.strings.loadLanguage("null.null");
			else if(languageGroup.getSelectedIndex() > 1)
				mme.strings.loadLanguage(langFiles[languageGroup.getSelectedIndex() - 2]);
			mme.setScreen(new MainMenuScreen(returnTo));
		}
		else
		{
                    mme.setScreen(new MainMenuScreen(returnTo));
                }
	}

	private void buildItems() throws Exception
	{
		modeGroup = new ChoiceGroup(mme.strings.loadModeLabel,Choice.POPUP);
		skinGroup = new ChoiceGroup(mme.strings.skinLabel,Choice.EXCLUSIVE);
		fontGroup = new ChoiceGroup(mme.strings.fontLabel,Choice.EXCLUSIVE);
                languageGroup = new ChoiceGroup(mme.strings.languageLabel,Choice.EXCLUSIVE);

		modeGroup.append(mme.strings.lastStateLabel,null);
		modeGroup.append(mme.strings.mainMenuLabel,null);          
		modeGroup.append(mme.strings.musicLabel,null);
		modeGroup.append(mme.strings.videoLabel,null);	
		// loadMode is used directly as an index, so its values follow the order of the four
		// entries above.
		modeGroup.setSelectedIndex(mme.settings.loadMode,true);
		       
				
		skinGroup.append(mme.strings.noChangesLabel,null);
		skinGroup.append(mme.strings.standardLabel,null);
		
		
		// If listing fails the array stays null, the loop below throws at length, and the catch
		// leaves the group with only its two fixed entries.
		try{skinFiles = StorageHelper.listFiles("0:/Misc/MME/Skins",false,StorageHelper.typeMhs);}catch(Exception ex){}		
		
		try
		{
			for(int i = 0; i < skinFiles.length; i++)
			{
				// Each file is shown by the name between its last '/' and last '.', so a path
				// ending in '/blue.ext' shows 'blue'.
				skinGroup.append(skinFiles[i].substring
					(skinFiles[i].lastIndexOf('/') + 1,skinFiles[i].lastIndexOf('.')),null);	
			}
		}
		catch(Exception ex){}
		
		fontGroup.append(mme.strings.noChangesLabel,null);
		fontGroup.append(mme.strings.standardLabel,null);
		
		
		try{fontFiles = StorageHelper.listFiles("0:/Misc/MME/Fonts",false,StorageHelper.typeMhf);}catch(Exception ex){}		
		
		try
		{
			for(int i = 0; i < fontFiles.length; i++)
			{
				fontGroup.append(fontFiles[i].substring
					(fontFiles[i].lastIndexOf('/') + 1,fontFiles[i].lastIndexOf('.')),null);	
			}
		}
		catch(Exception ex){}
                
                languageGroup.append(mme.strings.noChangesLabel,null);
                languageGroup.append("Русский",null);		
		
		try{langFiles = StorageHelper.listFiles("0:/Misc/MME/LangPacks",false,StorageHelper.typeMhl);}catch(Exception ex){System.out.println("LNG LOAD FLD "+ex);}		
		
		try
		{
			for(int i = 0; i < langFiles.length; i++)
			{
				languageGroup.append(langFiles[i].substring
					(langFiles[i].lastIndexOf('/') + 1,langFiles[i].lastIndexOf('.')),null);	
			}
		}
		catch(Exception ex){}
		
		append(modeGroup);
		append(skinGroup);	
		// The font group is offered only when a reader exists, since OK applies the font through
		// mme.reader.
		if(mme.reader != null) append(fontGroup);
                append(languageGroup);
					
		setCommandListener(this);
		addCommand(new Command(mme.strings.okLabel,Command.OK,0));
		addCommand(new Command(mme.strings.cancelLabel,Command.BACK,1));
	}
}
