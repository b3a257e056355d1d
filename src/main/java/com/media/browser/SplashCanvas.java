/*
 * Full-screen canvas that paints a black 132 by 176 area and draws mme.skin.panelRight at the
 * top-left corner. Its run, handleCommand and keyPressed methods do nothing.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class SplashCanvas extends GameCanvas implements Runnable {
    public Image splashImage;

    public SplashCanvas() {
        // Passing true suppresses key events for game-action keys.
        super(true);

        try {
            initFullScreen();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void run() {
    }

    public void handleCommand(Command c, Displayable d) {

    }

    public void paint(Graphics g) {
    	g.setColor(0, 0, 0);
    	g.fillRect(0, 0, 132, 176);
    	
    	g.drawImage(mme.skin.panelRight, 0, 0, 0);

    }

    public void keyPressed(int keys) {

    }

    private void initFullScreen() throws Exception {
        setFullScreenMode(true);
    }
}
