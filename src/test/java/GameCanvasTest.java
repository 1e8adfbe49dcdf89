/*
 * Drives the running game through Game: keys go to the one GameCanvas, and its private statics are
 * read or set by reflection to skip long stretches of play. Each test first returns to the menu,
 * which starts a fresh game, because the canvas and its state outlive a single test.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// The rules the game's screens rest on: the shop's prices, promotion, loading, lives and deaths
public class GameCanvasTest {

	@Before
	public void atMenu() throws Exception
	{
		Game.toMenu();
	}

	@Test
	public void upgradesNeedTheirPriceAndRepairsTheWholeHull() throws Exception
	{
		Game.toStarbase();
		Ship ship = Game.player();
		ship.health = ship.maxHealth - 5;
		// One credit short of the repair's price of 50, so nothing changes.
		ship.credits = 49;
		Game.key(Game.FIRE);
		assertEquals(ship.maxHealth - 5,ship.health);
		assertEquals(49,ship.credits);
		ship.credits = 50;
		Game.key(Game.FIRE);
		assertEquals(ship.maxHealth,ship.health);
		assertEquals(0,ship.credits);

		ship.credits = 149;
		// Steps to each of the four upgrades and tries to buy it; 149 credits buy none of them.
		Game.key(Game.RIGHT,Game.FIRE,Game.RIGHT,Game.FIRE,Game.RIGHT,Game.FIRE,Game.RIGHT,Game.FIRE);
		assertEquals(149,ship.credits);
		assertEquals(0,Game.num("shipLevel"));
		assertEquals(0,Game.num("laserLevel"));
		assertEquals(0,Game.num("shieldLevel"));
		assertEquals(0,Game.num("missileLevel"));
		assertEquals(1,ship.weaponDamage);
	}

	@Test
	public void promotionGivesTheRankTheKillsReach() throws Exception
	{
		Game.newGame(false,false);
		// 24 kills: past Private's 20, short of Private 1st Class's 25
		Game.set("killCount",24);
		Game.endWave();
		Game.waitFor(() -> Game.num("screenState") == 6 && Game.num("rank") > 0);
		assertEquals(1,Game.num("rank"));
		Game.key(Game.FIRE);
		Game.set("starbaseSelection",0);
		// One step up from the first starbase item departs for the next wave.
		Game.key(Game.UP,Game.FIRE);
		assertEquals(2,Game.num("screenState"));
		// 24 kills are short of the next rank: straight to the starbase
		Game.endWave();
		Game.waitFor(() -> Game.num("screenState") == 5);
		assertEquals(1,Game.num("rank"));
	}

	@Test
	public void loadingWithNothingSavedStartsAFreshCareerAtTheStarbase() throws Exception
	{
		try
		{
			RecordStore.deleteRecordStore("SAVEGAME");
		}
		catch(Exception nothingSaved)
		{
		}
		// Values a fresh career must reset, so the asserts below show that nothing was carried
		// over.
		Game.set("killCount",99);
		Game.set("arcadeMode",true);
		Game.key(Game.DOWN,Game.FIRE);
		assertEquals(5,Game.num("screenState"));
		assertEquals(0,Game.num("killCount"));
		assertEquals(false,Game.get("arcadeMode"));
		// The first hull's starting hull and shield.
		assertEquals(15,Game.player().health);
		assertEquals(6,Game.player().shield);
		// The load closed the store it opened, so it can be deleted
		RecordStore.deleteRecordStore("SAVEGAME");
	}

	@Test
	public void everyThirtyFirstKillEarnsALifeUpToNine() throws Exception
	{
		Game.newGame(false,true);
		Battlefield fleet = Game.fleet();
		// Runs with 3 lives, expecting 4, then with 9, where the cap keeps the count at 9.
		for(int lives=3;lives<=9;lives+=6)
		{
			int kills = Game.num("killCount");
			// Paused while the counters change, so no frame runs between the writes.
			Game.key(Game.PAUSE);
			// Thirty kills since the last award
			Game.set("killsSinceLife",30);
			Game.set("livesLeft",lives);
			fleet.spawnUnit(0,176,176);
			Game.enemy().takeDamage(1);
			Game.key(Game.PAUSE);
			Game.waitFor(() -> Game.num("killCount") > kills);
			assertEquals(Math.min(lives + 1,9),Game.num("livesLeft"));
			assertEquals(0,Game.num("killsSinceLife"));
		}
	}

	@Test
	public void anArcadeWaveEndRefillsTheMissilesAndTheBattleGoesOn() throws Exception
	{
		Game.newGame(false,true);
		Game.player().missiles = 0;
		Game.endWave();
		// The timer dropping below 600 shows that the next wave has begun.
		Game.waitFor(() -> Game.num("phaseTimer") < 600);
		assertEquals(Game.player().maxMissiles,Game.player().missiles);
		assertEquals(2,Game.num("screenState"));
	}

	@Test
	public void aDeathInACareerEndsTheGame() throws Exception
	{
		Game.newGame(false,false);
		Ship ship = Game.player();
		ship.takeDamage(1000);
		// Below -15 the explosion is over; only then does a key end the game on screen 4.
		Game.waitFor(() -> ship.health < -15);
		Game.key(Game.FIRE);
		assertEquals(4,Game.num("screenState"));
	}
}
