import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of one unit: damage, the wreck, its speeds and its shield
public class ShipTest {

	@BeforeClass
	public static void host() throws Exception
	{
		// Images need the emulator's device
		Game.start();
	}

	// Facing left at height 50 in a 176 x 176 area: top speeds 2, shield recharge of 2 every 3 frames
	static Ship unit(int health,int shield,int mode)
	{
		return new Ship("Unit","/enemyA.png",50,-1,health,shield,3,2,2,2,1,1,8,0,0,0,mode,10,true,176,176);
	}

	@Test
	public void shieldTakesDamageFirstThenHullAndTheUnitIsDestroyedOnce()
	{
		Ship ship = unit(10,4,0);
		ship.takeDamage(3);
		assertEquals(1,ship.shield);
		assertEquals(10,ship.health);
		ship.takeDamage(5);
		assertEquals(0,ship.shield);
		assertEquals(6,ship.health);
		// A collision with a wreck passes its negative health
		ship.takeDamage(-5);
		assertEquals(6,ship.health);
		assertFalse(ship.destroyed);
		ship.takeDamage(50);
		assertTrue(ship.destroyed);
		assertFalse(ship.controllable);
		assertEquals(0,ship.health);
		// GameCanvas clears the flag once it has rewarded the kill
		ship.destroyed = false;
		ship.takeDamage(5);
		assertFalse(ship.destroyed);
	}

	@Test
	public void wreckCountsDownThenLeavesTheFieldUnlessItIsThePlayersShip()
	{
		Ship enemy = unit(1,0,1);
		Ship player = unit(1,0,0);
		enemy.takeDamage(1);
		player.takeDamage(1);
		for(int i=0;i<15;i++)
		{
			enemy.move();
			player.move();
		}
		assertEquals(-15,enemy.health);
		assertTrue(enemy.active);
		enemy.move();
		player.move();
		assertFalse(enemy.active);
		assertTrue(player.active);
		assertEquals(-16,player.health);
	}

	@Test
	public void speedsStayWithinTheLimitsAndThePlayersShipWithinTheArea()
	{
		Ship enemy = unit(5,0,1);
		enemy.speedX = -9;
		enemy.speedY = 9;
		enemy.move();
		assertEquals(174,enemy.posX);
		assertEquals(52,enemy.posY);
		Ship player = unit(5,0,0);
		player.speedX = 2;
		player.speedY = -2;
		player.posY = 1;
		player.move();
		assertEquals(176,player.posX);
		assertEquals(0,player.posY);
	}

	@Test
	public void shieldRechargesEveryFewFramesUpToItsMaximum()
	{
		Ship ship = unit(5,5,1);
		ship.shield = 2;
		ship.move();
		ship.move();
		assertEquals(2,ship.shield);
		ship.move();
		assertEquals(4,ship.shield);
		for(int i=0;i<3;i++) ship.move();
		assertEquals(5,ship.shield);
	}
}
