/*
 * Plain data holder for one car: speed, index array and screen position.
 */
package kcc.carplay;

public class Car {
	public int m_nCarSpeed = 0;
	public int []m_nCarIdx;	
	public int m_nCarPosX = 0;
	public int m_nCarPosY = 0;
}
