/*
 * Shows one GameCanvas, built once with this MIDlet, each time the platform starts or resumes it,
 * and reports destruction through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    Display display = Display.getDisplay(this);

    GameCanvas screen = new GameCanvas(this);
    
    public final void startApp()
    {
        display.setCurrent(screen);
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
