import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

	// The MIDlet starts on the intro splash, a key shows the logo, and once it has drawn itself a
	// key starts a fresh game at the main menu
	@Test
	public void splashThenLogoThenMenu() throws Exception
	{
		GameCanvas canvas = Game.start();
		assertEquals(8,Game.num("screenState"));
		Game.waitFor(() -> Game.num("introBannerY") > 0);
		assertEquals(8,Game.num("screenState"));
		Game.key(Game.FIRE);
		assertEquals(3,Game.num("screenState"));
		Game.waitFor(() -> Game.num("revealWidth") >= canvas.getWidth() - 24);
		Game.key(49);
		assertEquals(1,Game.num("screenState"));
		assertTrue(Game.player().active);
		assertEquals(15,Game.player().health);
	}

	// A phone resumes the MIDlet after pausing it: the game goes on in its one canvas and thread
	@Test
	public void resumeKeepsTheOneGame() throws Exception
	{
		GameCanvas canvas = Game.start();
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		midlet.pauseApp();
		midlet.startApp();
		assertSame(canvas,Game.current());
		assertEquals(1,gameThreads());
	}

	private static int gameThreads()
	{
		int count = 0;
		for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for(StackTraceElement frame : stack) if(frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) count++;
		}
		return count;
	}
}
