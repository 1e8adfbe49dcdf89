import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	// Job 1: the MIDlet starts on the intro splash, a key shows the logo, and once it has drawn
	// itself a key starts a fresh game at the main menu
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
}
