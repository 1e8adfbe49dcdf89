import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMIDlet in MicroEmulator's headless host, as a player's phone would, reaches the
// running GameCanvas and its state, and leads it to the screens the tests begin on

class Game {

	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, PAUSE = 48, MISSILE = 42;

	static GameCanvas canvas;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static GameCanvas start() throws Exception
	{
		if(canvas == null)
		{
			System.setProperty("java.awt.headless","true");
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms","memory","--appclassloader","system","GameMIDlet"}));
			host.setDaemon(true);
			host.start();
			// Display.getDisplay called before the MIDlet's context is set up makes a second
			// Display, so the one the canvas keeps is used
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
			waitFor(() -> current() instanceof GameCanvas);
			canvas = (GameCanvas) current();
		}
		return canvas;
	}

	static Object current() throws Exception
	{
		Display display = (Display) get("display");
		return display == null ? null : display.getCurrent();
	}

	// Waits at most twenty seconds for the condition
	static void waitFor(Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while(!condition.holds())
		{
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	static void key(int... keyCodes)
	{
		for(int keyCode : keyCodes)
		{
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		}
	}

	// GameCanvas keeps its state in private statics
	static Object get(String name) throws Exception
	{
		return field(name).get(null);
	}

	static int num(String name) throws Exception
	{
		return (Integer) get(name);
	}

	static void set(String name,Object value) throws Exception
	{
		field(name).set(null,value);
	}

	private static Field field(String name) throws Exception
	{
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Battlefield fleet() throws Exception
	{
		return (Battlefield) get("fleet");
	}

	static Ship player() throws Exception
	{
		return fleet().units[0];
	}

	static Ship enemy() throws Exception
	{
		for(Ship unit : fleet().units) if(unit.active && unit.isEnemy && unit.health > 0) return unit;
		return null;
	}

	static void toMenu() throws Exception
	{
		start();
		GameCanvas.paused = false;
		// The logo with the menu on its first entry, as after the start; any key there starts a
		// fresh game at the menu
		set("screenState",3);
		set("selection",0);
		key(FIRE);
		if(num("screenState") != 1) throw new AssertionError("not at the menu");
	}

	// From the menu through both setup screens; a career game also picks callsign and squadron
	static void newGame(boolean fixedSpeed,boolean arcade) throws Exception
	{
		key(FIRE);
		if(fixedSpeed) key(RIGHT);
		key(FIRE);
		if(arcade) key(RIGHT);
		key(FIRE);
		if(!arcade) key(FIRE,FIRE);
		if(num("screenState") != 2) throw new AssertionError("not in battle");
	}

	// Every unit but the player's ship leaves the field; the game is to be paused meanwhile
	static void clearField() throws Exception
	{
		for(int i=1;i<fleet().units.length;i++) fleet().units[i].active = false;
	}

	// Ends the wave: the game is paused while the field is cleared and the wave timer is set to
	// its 600-frame length, so the next frame ends it without 40 seconds of play
	static void endWave() throws Exception
	{
		key(PAUSE);
		clearField();
		set("phaseTimer",600);
		key(PAUSE);
	}

	static void toStarbase() throws Exception
	{
		newGame(false,false);
		endWave();
		waitFor(() -> num("screenState") == 5);
		// On its first entry, as on the first visit
		set("starbaseSelection",0);
	}

	// Shoots the enemy down with the ship's lasers, the game paused meanwhile; steering into its
	// row takes a few frames, so the test puts the ship there and back
	static void shootDown(Ship target) throws Exception
	{
		Ship ship = player();
		if(target == null || ship.health <= 0 || num("screenState") != 2) return;
		key(PAUSE);
		int y = ship.posY;
		ship.posY = target.posY;
		for(int shot=0;shot<2000 && target.health > 0;shot++) key(FIRE);
		ship.posY = y;
		key(PAUSE);
	}
}
