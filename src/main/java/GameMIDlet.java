import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	 private Thread gameThread = null;

     /**
      * Also called after every resume; a null mainCanvas marks the first launch, so setup and the
      * game thread happen once.
      */
     public void startApp()
     {
          try
          {
			   // Stored data is loaded before the sound engine is built and the thread starts.
			   if (SystemData.mainCanvas == null)
			   {
				    SystemData.midlet = this;
				    SystemData.mainCanvas = new MainCanvas(3);
					SystemData.dataStorage.load();
					SystemData.soundEngine = new SoundEngine();	   
					
				    gameThread = new Thread(SystemData.mainCanvas);
				    gameThread.setPriority(Thread.MAX_PRIORITY);
				    gameThread.start();
			   }
			   else {
				    SystemData.suspended = false;
					SystemData.mainCanvas.resumeScreen();
			   }
          } catch (Exception | Error e) {
			   // Setup that failed before the game thread started runs again on the next start.
			   if (gameThread == null) SystemData.mainCanvas = null;
          }
     }

     /**
      * Drops the held key and sets suspended, which startApp clears again on resume.
      */
     public void pauseApp()
     {
          try {
			   SystemData.lastKey = 0;
			   SystemData.heldKeys = 0;
			   SystemData.suspended = true;
			   SystemData.mainCanvas.pauseScreen();
          } catch (Exception | Error e) {}
     }

     public void destroyApp(boolean flag)
     {
     }
}
