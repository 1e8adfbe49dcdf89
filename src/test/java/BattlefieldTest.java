/*
 * Builds units straight into a Battlefield's slots, runs its update one frame at a time, then
 * checks the units' health, flags, speeds and positions. The helper place overwrites a slot with a
 * 16 x 16 unit and then sets its x, because the Ship constructor puts every unit on the edge
 * behind it. Tests that depend on the AI, a missile launch or the boss loop update through
 * Game.waitFor until the expected unit shows up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of the field: hits, collisions, the off-screen drop, spawning and the AI's targets
public class BattlefieldTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh field.
	 */
	Battlefield field = new Battlefield();

	@BeforeClass
	public static void host() throws Exception
	{
		// Images need the emulator's device
		Game.start();
	}

	// A 16 x 16 unit in a 176 x 176 area, with top speeds 2, weapon damage 3 and no missiles
	Ship place(int slot,boolean enemy,int x,int y,int direction,int health,int mode)
	{
		field.units[slot] = new Ship("Unit","/enemyA.png",y,direction,health,0,0,0,2,2,3,100,8,0,0,0,mode,10,enemy,176,176);
		// Set after construction, which puts x at 0 or at the area's width depending on direction.
		field.units[slot].posX = x;
		return field.units[slot];
	}

	Ship find(String name)
	{
		// Units that have left the field are skipped, so this yields null until the expected unit
		// appears.
		for(Ship unit : field.units) if(unit.active && name.equals(unit.callsign)) return unit;
		return null;
	}

	@Test
	public void firingHitsEveryOpponentInTheRowAheadOnly()
	{
		Ship shooter = place(1,true,100,50,-1,5,1);
		shooter.firing = true;
		Ship ahead = place(2,false,40,50,1,5,1);
		Ship behind = place(3,false,160,50,1,5,1);
		Ship below = place(4,false,40,90,1,5,1);
		Ship sameSide = place(5,true,20,50,1,5,1);
		field.update();
		// 5 less one hit of weapon damage 3, with no shield to take any of it; the target is 60
		// pixels away, farther than the drawn laser length of 8.
		assertEquals(2,ahead.health);
		assertEquals(5,behind.health);
		assertEquals(5,below.health);
		assertEquals(5,sameSide.health);
	}

	@Test
	public void overlappingOpponentsTakeEachOthersHealth()
	{
		Ship weak = place(1,true,100,50,-1,3,1);
		Ship strong = place(2,false,105,52,1,5,1);
		Ship ally = place(3,true,100,120,-1,5,1);
		Ship otherAlly = place(4,true,104,120,-1,5,1);
		field.update();
		assertTrue(weak.destroyed);
		// 5 less the weak unit's 3: each side takes the other's health as damage.
		assertEquals(2,strong.health);
		assertFalse(strong.destroyed);
		assertEquals(5,ally.health);
		assertEquals(5,otherAlly.health);
	}

	@Test
	public void unitsMoreThanTwoImageWidthsPastAnEdgeAreDropped()
	{
		Ship right = place(1,true,208,20,-1,5,1);
		Ship pastRight = place(2,true,209,60,-1,5,1);
		Ship left = place(3,true,-32,100,1,5,1);
		Ship pastLeft = place(4,true,-33,140,1,5,1);
		field.update();
		// 208 is the right edge 176 plus two 16-pixel widths; on the left the limit is -32.
		assertTrue(right.active);
		assertFalse(pastRight.active);
		assertTrue(left.active);
		assertFalse(pastLeft.active);
	}

	@Test
	public void spawningIsRefusedOnceTheSlotsAreFullAndNeverTakesSlotZero()
	{
		for(int i=1;i<field.units.length;i++) assertTrue(field.spawnUnit(0,176,176));
		assertFalse(field.spawnUnit(0,176,176));
		assertFalse(field.spawnNamedUnit("Missile","/missile1.png",0,50,1,1,0,0,0,2,2,0,0,0,0,0,0,4,1,false,176,176));
		assertFalse(field.units[0].active);
	}

	@Test
	public void flankingSeeksTargetsOnBothSidesOtherModesOnlyAhead()
	{
		Ship hold = place(1,true,100,50,-1,5,field.modeHold);
		Ship flank = place(2,true,100,100,-1,5,field.modeFlank);
		place(3,false,150,52,1,5,field.modeForward);
		field.update();
		// Hold finds nothing ahead and stops
		assertEquals(0,hold.speedX);
		assertEquals(0,hold.speedY);
		// Flank turns back towards the opponent behind it, and towards its row
		assertEquals(1,flank.speedX);
		assertEquals(-1,flank.speedY);
	}

	@Test
	public void aLaunchedMissileTakesTheLaunchersOwnDamageAndSpeed() throws Exception
	{
		field.units[1] = new Ship("Launcher","/enemyA.png",50,-1,5,0,0,0,0,0,0,100,0,5,7,3,1,10,true,176,176);
		field.units[1].posX = 150;
		Game.waitFor(() ->
		{
			field.update();
			return find("Missile") != null;
		});
		Ship missile = find("Missile");
		// The missile's health is the launcher's missile damage 7, and its top horizontal speed is
		// the 3 passed as missileSalvo.
		assertEquals(7,missile.health);
		assertEquals(3,missile.maxSpeedX);
		assertTrue(missile.isEnemy);
	}

	@Test
	public void theBossSweepsToTwoThirdsAcrossAndLaunchesFighters() throws Exception
	{
		field.spawnNamedUnit("FINAL BOSS","/boss.png",226,88,-1,1000,400,100,3,1,1,6,2,12,0,0,0,5,10000,true,176,176);
		Ship boss = field.units[1];
		Game.waitFor(() ->
		{
			field.update();
			return boss.posX <= 176 / 3 * 2 && find("Boss Fighter") != null;
		});
		for(int i=0;i<20;i++) field.update();
		// 176 / 3 * 2 is 58 * 2 = 116 in integer arithmetic; twenty more frames leave the boss
		// there.
		assertEquals(116,boss.posX);
		assertTrue(boss.active);
	}
}
