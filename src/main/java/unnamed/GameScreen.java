/*
 * A full-screen GameCanvas that connects the MIDlet to the static Game state and routes frames,
 * keys and pause events. initialize takes two calls. The first only grabs graphics and size,
 * flushes, switches to full-screen and returns false. The second builds the string table, sound
 * player and ScreenManager, loads tracks and returns true. After that, renderFrame updates the
 * ScreenManager and flushes. While suspended, key presses are dropped, and a release of the resume
 * key only arms a flag that drawPausePrompt later acts on.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
   public MainMIDlet midlet;
   public ScreenManager screenManager = null;
   /**
    * True until the first initialize call, and it selects that call's short branch.
    */
   public boolean firstFrame;
   public boolean paused = false;
   public boolean suspended = false;
   /**
    * Set by keyReleased while suspended and consumed by drawPausePrompt, which then calls the
    * MIDlet's resume.
    */
   private boolean resumePending = false;

   public GameScreen(MainMIDlet midlet) {
      super(false);
      this.firstFrame = true;
      this.paused = false;
      this.midlet = midlet;
      Game.display = midlet.getDisplay();
      Game.random = new Random();
   }

   public final void onPause() {
      this.suspended = true;
      Game.active = true;
      if(Game.soundPlayer != null && (Game.musicOn || Game.sfxOn)) {
         Game.soundPlayer.stopSound();
      }

      // Asks the active screen's current state to resume; this is skipped when either one is null.
      if(Game.currentScreen != null && Game.currentScreen.currentState != null) {
         Game.currentScreen.currentState.resume();
      }

   }

   public final boolean initialize() {
      // On the first call, graphics and size are read before full-screen mode is switched on; the
      // second call reads them again once full-screen mode is in effect.
      if(this.firstFrame) {
         this.firstFrame = false;
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         this.flushGraphics();
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
         this.flushGraphics();
         return false;
      } else {
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
         // Globals are filled before the ScreenManager is built, and Game.currentScreen already
         // points at it when TrackLoader.load runs.
         Game.strings = new StringTable();
         Game.strings.setLanguage(Game.language);
         Font.getFont(32, 1, 8);
         Game.soundPlayer = new SoundPlayer();
         // Both audio flags start off, whatever they held before.
         Game.musicOn = Game.sfxOn = false;
         Game.midlet = this.midlet;
         ImageLoader.setScreenSize(this.getWidth(), this.getHeight());
         this.screenManager = new ScreenManager(this);
         Game.currentScreen = this.screenManager;
         TrackLoader.load(this.screenManager);
         return true;
      }
   }

   /**
    * Needs the second initialize call to have run, because screenManager is null until then;
    * synchronized so the update and flush of one frame are not interleaved with other synchronized
    * calls on this canvas.
    */
   public final synchronized void renderFrame() {
      this.screenManager.update();
      this.flushGraphics();
   }

   public final void drawPausePrompt() {
      // The backdrop and boxed text are drawn only when not paused; the deferred resume and the
      // flush run in both cases.
      if(!this.paused) {
         Game.graphics.setColor(6583919);
         Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
         Game.refreshScreen();
         String firstLine = "Press 5";
         String secondLine = "to continue!";
         // Languages 0, 2, 3, 4 and 6 get translated lines; 1, 5 and any other value keep the
         // English default, and case 6 falling into the empty cases changes nothing.
         switch(Game.language) {
         case 0:
            firstLine = "Drücke 5";
            secondLine = "zum weiterspielen!";
            break;
         case 2:
            firstLine = "Pulsar 5";
            secondLine = "para continuar!";
            break;
         case 3:
            firstLine = "Appuyer 5";
            secondLine = "pour continuer!";
            break;
         case 4:
            firstLine = "Prema 5";
            secondLine = "per continuare!";
            break;
         case 6:
            firstLine = "нажмите 5";
            secondLine = "для продолжения";
         case 1:
         case 5:
         }

         int firstWidth = TextRenderer.getStringWidth(firstLine);
         int secondWidth = TextRenderer.getStringWidth(secondLine);
         int lineHeight = TextRenderer.getLineHeight();
         // The box is 2 px wider on each side than the longer line and three lines tall; for
         // example, widths 40 and 60 with line height 10 give a 64 by 30 box centred on screen.
         int boxWidth = Math.max(firstWidth, secondWidth) + 4;
         int boxHeight = lineHeight * 3;
         Effects.fillBox(Game.screenWidth - boxWidth >> 1, Game.screenHeight - boxHeight >> 1, boxWidth, boxHeight, 6583919);
         // Text y is (H - 2L) / 2, which is the box top (H - 3L) / 2 plus half a line; the second
         // line sits one line height lower.
         TextRenderer.drawString(firstLine, (Game.screenWidth >> 1) - (firstWidth >> 1), Game.screenHeight - boxHeight + lineHeight >> 1);
         TextRenderer.drawString(secondLine, (Game.screenWidth >> 1) - (secondWidth >> 1), (Game.screenHeight - boxHeight + lineHeight >> 1) + TextRenderer.getLineHeight());
      }

      // The resume armed by a key release is carried out here, during a draw, not in the key
      // handler.
      if(this.resumePending) {
         this.resumePending = false;
         this.midlet.resume();
      }

      this.flushGraphics();
   }

   /**
    * Restarts sound only if a sound player exists and an audio flag is on, then flags the
    * ScreenManager as paused, clears suspended and blanks the screen.
    */
   public final void onResume() {
      if(Game.soundPlayer != null && (Game.sfxOn || Game.musicOn)) {
         Game.soundPlayer.resume();
      }

      Game.active = false;
      if(this.screenManager != null) {
         this.screenManager.paused = true;
      }

      this.suspended = false;
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      this.flushGraphics();
   }

   public final void keyPressed(int keyCode) {
      // Presses go to Game.currentScreen, while releases below go straight to screenManager.
      if(!this.suspended) {
         Game.currentScreen.keyPressed(keyCode);
      }

   }

   public final void keyRepeated(int keyCode) {
   }

   /**
    * The platform calls this when the canvas is hidden; it delegates to the MIDlet's pauseApp.
    */
   public final void hideNotify() {
      this.midlet.pauseApp();
   }

   public final void keyReleased(int keyCode) {
      // While suspended, only a release of key 53 (Canvas.KEY_NUM5) or -5 arms the resume; any
      // other key is ignored.
      if(this.suspended) {
         if(keyCode == 53 || keyCode == -5) {
            this.resumePending = true;
         }
      } else {
         this.screenManager.keyReleased(keyCode);
      }

   }
}
