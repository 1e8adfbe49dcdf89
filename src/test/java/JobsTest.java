/*
 * Starts each test at the main menu and plays through the game with the keys a phone would send,
 * then reads the canvas's private state back through Game. The screen numbers map the flow: 1
 * menu, 9 and 10 setup, 12 and 13 callsign and squadron, 2 battle, 5 starbase with 7 its stats and
 * 11 its save, 6 promotion, 4 game over, 3 logo, 14 to 17 intro, 18 to 20 help, 21 to 28 ending.
 * Several tests pause the game while they set statics or move units, so no frame runs in between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// One test for each thing the game lets a player do but the start (StartTest), driven by its keys
public class JobsTest {

	@Before
	public void atMenu() throws Exception
	{
		Game.toMenu();
	}

	@Test
	public void menuWrapsAndPicks() throws Exception
	{
		Game.key(Game.DOWN);
		assertEquals(1,Game.num("selection"));
		// From 1, two steps up wrap past 0 to the last of the four items, 3; one step right then
		// wraps back to 0.
		Game.key(Game.UP,Game.UP);
		assertEquals(3,Game.num("selection"));
		Game.key(Game.RIGHT);
		assertEquals(0,Game.num("selection"));
		Game.key(Game.FIRE);
		assertEquals(9,Game.num("screenState"));
	}

	@Test
	public void introPagesReturnToMenu() throws Exception
	{
		Game.key(Game.UP,Game.FIRE);
		assertEquals(14,Game.num("screenState"));
		// The intro has four pages, 14 to 17; a key on the last page returns to the menu.
		Game.key(Game.FIRE,Game.FIRE,Game.FIRE);
		assertEquals(17,Game.num("screenState"));
		Game.key(Game.FIRE);
		assertEquals(1,Game.num("screenState"));
	}

	@Test
	public void helpDemoDrainsAndLeavingRestores() throws Exception
	{
		Ship ship = Game.player();
		Game.key(Game.DOWN,Game.DOWN,Game.FIRE);
		assertEquals(18,Game.num("screenState"));
		Game.key(Game.FIRE,Game.FIRE);
		assertEquals(20,Game.num("screenState"));
		// The help demo on screen 20 uses up the ship's shield and missiles; leaving the demo must
		// refill them.
		Game.waitFor(() -> ship.shield < ship.maxShield && ship.missiles < ship.maxMissiles);
		Game.key(Game.FIRE);
		assertEquals(1,Game.num("screenState"));
		assertEquals(ship.maxShield,ship.shield);
		assertEquals(ship.maxHealth,ship.health);
		assertEquals(ship.maxMissiles,ship.missiles);
	}

	@Test
	public void setupPicksControlsAndGameType() throws Exception
	{
		Game.key(Game.FIRE);
		assertEquals(9,Game.num("screenState"));
		Game.key(Game.LEFT,Game.FIRE);
		assertEquals(true,Game.get("arcadeControls"));
		assertEquals(10,Game.num("screenState"));
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(true,Game.get("arcadeMode"));
		assertEquals(3,Game.num("livesLeft"));
		assertEquals(2,Game.num("screenState"));
	}

	@Test
	public void careerPicksCallsignAndSquadron() throws Exception
	{
		Game.key(Game.FIRE,Game.FIRE,Game.FIRE);
		assertEquals(12,Game.num("screenState"));
		// RIGHT steps one of 101 callsigns ahead with wrap, so 100 would become 0.
		int callsign = (Game.num("selection") + 1) % 101;
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(callsign,Game.num("callsignIndex"));
		assertEquals(13,Game.num("screenState"));
		// LEFT steps one of 24 squadrons back, so 0 would become 23.
		int squadron = (Game.num("selection") + 23) % 24;
		Game.key(Game.LEFT,Game.FIRE);
		assertEquals(squadron,Game.num("squadronIndex"));
		assertEquals(2,Game.num("screenState"));
	}

	@Test
	public void battleSteersFiresAndPauses() throws Exception
	{
		Game.newGame(true,false);
		Ship ship = Game.player();
		int y = ship.posY;
		// Held without a release, so the ship keeps moving down; with fixed speed the release
		// stops it at once.
		Game.canvas.keyPressed(Game.DOWN);
		Game.waitFor(() -> ship.posY > y);
		Game.canvas.keyReleased(Game.DOWN);
		assertEquals(0,ship.speedY);

		Game.waitFor(() -> Game.enemy() != null);
		Game.key(Game.PAUSE);
		assertTrue(GameCanvas.paused);
		Ship enemy = Game.enemy();
		// Steering into the enemy's row takes a few frames; the test puts the ship there
		ship.posY = enemy.posY;
		// One press while paused is expected to destroy the enemy; the kill is counted in the
		// frames after the pause ends.
		Game.key(Game.FIRE);
		assertTrue(enemy.destroyed);
		Game.key(Game.PAUSE);
		assertFalse(GameCanvas.paused);
		Game.waitFor(() -> Game.num("killCount") == 1);
		assertEquals(enemy.credits,ship.credits);

		Game.key(Game.MISSILE);
		assertEquals(ship.maxMissiles - 1,ship.missiles);
		boolean launched = false;
		for(Ship unit : Game.fleet().units) launched |= unit.active && "Missile".equals(unit.callsign) && !unit.isEnemy;
		assertTrue(launched);
	}

	@Test
	public void arcadeLifeLostThenGameOver() throws Exception
	{
		Game.newGame(false,true);
		Ship ship = Game.player();
		ship.takeDamage(1000);
		// While the wreck is still exploding, a key costs no life.
		Game.key(Game.FIRE);
		assertEquals(3,Game.num("livesLeft"));
		Game.waitFor(() -> ship.health < -15);
		Game.key(Game.FIRE);
		assertEquals(2,Game.num("livesLeft"));
		assertEquals(ship.maxHealth,ship.health);
		// A new life brings the ship back at full health at x 15, under the player's control.
		assertEquals(15,ship.posX);
		assertTrue(ship.controllable);

		// The last life: the counter is set as if one more had been lost
		Game.set("livesLeft",1);
		ship.takeDamage(1000);
		Game.waitFor(() -> ship.health < -15);
		Game.key(Game.FIRE);
		assertEquals(4,Game.num("screenState"));
		// Game over ignores keys until its reveal has almost crossed the screen, to within 46
		// pixels of the width.
		Game.key(Game.FIRE);
		assertEquals(4,Game.num("screenState"));
		Game.waitFor(() -> Game.num("revealWidth") >= Game.canvas.getWidth() - 46);
		Game.key(Game.FIRE);
		assertEquals(1,Game.num("screenState"));
	}

	@Test
	public void careerWaveEndsWithWingmenLeavingThenPromotion() throws Exception
	{
		Game.newGame(false,false);
		Game.key(Game.PAUSE);
		Battlefield fleet = Game.fleet();
		Game.clearField();
		// After clearing, the first free slot is 1, where the test expects the spawned wingman.
		fleet.spawnUnit(5,Game.canvas.getWidth(),Game.canvas.getHeight());
		Ship wingman = fleet.units[1];
		wingman.posX = 150;
		// The kills the first promotion needs, and the wave timer at the wave's 600 frames
		Game.set("killCount",20);
		Game.set("phaseTimer",600);
		Game.key(Game.PAUSE);
		// At the wave's end the wingman switches to mode 1; once departOffset grows, the wingman
		// has left the field, before the promotion screen appears.
		Game.waitFor(() -> wingman.mode == 1);
		Game.waitFor(() -> Game.num("departOffset") > 0);
		assertFalse(wingman.active);
		Game.waitFor(() -> Game.num("screenState") == 6);
		Game.waitFor(() -> Game.num("rank") == 1);
		Game.key(Game.FIRE);
		assertEquals(5,Game.num("screenState"));
	}

	@Test
	public void starbaseRepairsUpgradesShowsStatsAndDeparts() throws Exception
	{
		Game.toStarbase();
		Ship ship = Game.player();
		ship.credits = 2000;
		ship.health = ship.maxHealth - 5;
		Game.key(Game.FIRE);
		// The repair of the 5 missing points costs 50.
		assertEquals(1950,ship.credits);
		assertEquals(ship.maxHealth,ship.health);
		// Two presses on the hull item cost 450 in all and reach level 2, with 30 hull points and
		// the second image.
		Game.key(Game.RIGHT,Game.FIRE,Game.FIRE);
		assertEquals(1500,ship.credits);
		assertEquals(2,Game.num("shipLevel"));
		assertEquals(30,ship.maxHealth);
		assertEquals("/shipB.png",ship.imagePath);
		// Here the laser, shield and missile upgrades cost 200, 500 and 300.
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(1300,ship.credits);
		assertEquals(2,ship.weaponDamage);
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(800,ship.credits);
		assertEquals(8,ship.maxShield);
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(500,ship.credits);
		assertEquals(3,ship.missileDamage);
		Game.key(Game.RIGHT,Game.FIRE);
		assertEquals(7,Game.num("screenState"));
		Game.key(Game.FIRE);
		assertEquals(5,Game.num("screenState"));
		ship.shield = 0;
		ship.missiles = 0;
		// Two steps right from the stats item depart; departing resets the wave timer and refills
		// the shield and missiles.
		Game.key(Game.RIGHT,Game.RIGHT,Game.FIRE);
		assertEquals(2,Game.num("screenState"));
		assertEquals(0,Game.num("phaseTimer"));
		assertEquals(8,ship.shield);
		// The second hull's capacity
		assertEquals(7,ship.missiles);
	}

	@Test
	public void saveThenLoadBringsTheCareerBack() throws Exception
	{
		Game.toStarbase();
		Ship ship = Game.player();
		Game.set("killCount",130);
		Game.set("rank",4);
		Game.set("shipLevel",5);
		Game.set("laserLevel",2);
		Game.set("shieldLevel",4);
		Game.set("missileLevel",3);
		Game.set("arcadeControls",true);
		ship.credits = 777;
		ship.health = 12;
		Game.key(Game.UP,Game.UP,Game.FIRE);
		assertEquals(11,Game.num("screenState"));
		Game.key(Game.FIRE);
		assertEquals(5,Game.num("screenState"));

		// A fresh game at the menu, so everything asserted below must come from the save;
		// arcadeControls is turned off for the same reason.
		atMenu();
		Game.set("arcadeControls",false);
		Game.key(Game.DOWN,Game.FIRE);
		ship = Game.player();
		assertEquals(5,Game.num("screenState"));
		assertEquals(130,Game.num("killCount"));
		assertEquals(4,Game.num("rank"));
		assertEquals(5,Game.num("shipLevel"));
		assertEquals(true,Game.get("arcadeControls"));
		assertEquals(777,ship.credits);
		assertEquals(12,ship.health);
		// The derived stats, such as 50 hull points, the third image and 9 missiles, are rebuilt
		// from the saved levels, while health 12 stays as it was saved.
		assertEquals(50,ship.maxHealth);
		assertEquals(20,ship.shield);
		assertEquals(3,ship.weaponDamage);
		assertEquals(2,ship.reloadTime);
		assertEquals(9,ship.maxMissiles);
		assertEquals(6,ship.missileDamage);
		assertEquals(3,ship.missileSalvo);
		assertEquals("/shipC.png",ship.imagePath);
	}

	static Ship fighter() throws Exception
	{
		for(Ship unit : Game.fleet().units) if(unit.active && unit.health > 0 && "Boss Fighter".equals(unit.callsign)) return unit;
		return null;
	}

	@Test
	public void finalBossLaunchesFightersAndItsEndLeadsToTheEnding() throws Exception
	{
		Game.newGame(false,false);
		Battlefield fleet = Game.fleet();
		Game.key(Game.PAUSE);
		Game.clearField();
		// The distance flown at the end of the last wave, past which no enemy spawns
		Game.set("distance",600 * (fleet.unitStats.length + 3));
		Game.player().posY = 0;
		Game.key(Game.PAUSE);
		Game.waitFor(() -> "FINAL BOSS".equals(fleet.units[1].callsign));
		Ship boss = fleet.units[1];
		Game.waitFor(() -> fighter() != null);
		// The fighters appear while the boss is still near the right edge, less than 50 pixels
		// past it.
		assertTrue(boss.posX < Game.canvas.getWidth() + 50);
		Game.shootDown(boss);
		Game.waitFor(() -> (Boolean) Game.get("bossDefeated"));
		// Each pass shoots down one live fighter, if there is one, until the battle gives way to
		// the ending.
		Game.waitFor(() ->
		{
			Game.shootDown(fighter());
			return Game.num("screenState") != 2;
		});
		assertEquals(21,Game.num("screenState"));
		for(int page=22;page<=28;page++)
		{
			Game.key(Game.FIRE);
			assertEquals(page,Game.num("screenState"));
		}
		Game.key(Game.FIRE);
		assertEquals(3,Game.num("screenState"));
	}
}
