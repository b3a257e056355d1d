/*
 * Checks a first start: the main menu has three rows, and each opens its screen, the playlists
 * menu leading on to a new-list form, the root list and the settings form.
 */
package com.media.browser;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends MidletHarness {

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
    }

    @Test
    public void firstStartShowsTheMainMenuAndItsScreensOpen() throws Exception {
        MainMenuScreen menu = waitFor(MainMenuScreen.class);
        assertEquals(3, menu.size());
        select(menu, 0);
        PlaylistsMenu playlists = waitFor(PlaylistsMenu.class);
        select(playlists, 0);
        EntryListScreen list = waitFor(EntryListScreen.class);
        select(list, 0);
        waitFor(NewListForm.class);
        // setScreen goes straight back to a fresh main menu between the branches.
        mme.setScreen(new MainMenuScreen(0));
        select(waitFor(MainMenuScreen.class), 1);
        RootListScreen roots = waitFor(RootListScreen.class);
        assertEquals("0:/Misc", roots.getString(0));
        mme.setScreen(new MainMenuScreen(0));
        select(waitFor(MainMenuScreen.class), 2);
        waitFor(OptionsForm.class);
    }
}
