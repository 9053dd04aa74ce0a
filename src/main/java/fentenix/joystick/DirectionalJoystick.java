/*
 * Turns stick coordinates into press and release events for a listener. onMove skips repeated
 * coordinates and passes changes to solveCoordinates. That method picks one direction from the
 * dead zone, the dominant axis and the diagonal sector, then reports the change. lastDirection and
 * bits persist between calls and hold which direction indices are pressed, so that in state mode
 * presses and releases stay paired. In four-direction state mode an even-index direction is
 * reported as presses of its two neighbouring indices.
 */
package fentenix.joystick;

import java.util.Arrays;

import fentenix.core.Direction;

public class DirectionalJoystick {	
	public interface DirectionalJoystickListener {
		void onDirection(boolean press, Direction direction);
	}
	
	public enum Type {
		Directional,
		DirectionalWithStates
	}
	 
	/*parameters*/
	public float deadZone = 0.2f;
	/**
	 * Either this flag or directions == 8 turns on diagonal sectors in the unrotated layout.
	 */
	public boolean useDiagonals = true;
	public boolean useStates = true;
	/**
	 * A value of 8 also selects the single-press state mode.
	 */
	public int directions = 4;//number of directions you allow users to move the stick
	public boolean rotated = false;//if set to TRUE - only diagonal directions are used
	
	/**
	 * Adds hysteresis: a held direction is kept while the stick is in the neighbouring sector on
	 * the same side.
	 */
	public boolean eightDirectionalFix = false;

	public DirectionalJoystickListener event;
	
	private float absX;
	private float absY;
	/**
	 * Both start at 0, so a first move to (0, 0) counts as no change.
	 */
	private float previousX = 0;
	private float previousY = 0;
	
	private boolean isHorizontal;
	private Direction lastDirection = Direction.none;
	/**
	 * Press state for each direction index; an entry is 1 while that index is held.
	 */
	private int[] bits = new int[8];
	
	/**
	 * Returns whether the coordinates differed from the previous call; events can fire only then.
	 */
	public boolean onMove(float x, float y) {
		if (x != previousX || previousY != y) {
			solveCoordinates(x, y);
			previousX = x;
			previousY = y;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the direction one index up or down; going up from index 7 or down from index 0
	 * yields a fixed direction instead.
	 */
	private Direction getNearestDirection(boolean plus, Direction direction) {
		Direction result;
		
		if (plus) {
			result = direction.getIndex() == 7 ? Direction.left_up : Direction.getDirectionByIndex(direction.getIndex() + 1);
		} else {
			result = direction.getIndex() == 0 ? Direction.left : Direction.getDirectionByIndex(direction.getIndex() - 1);
		}
		
		return result;
	}
	
	/**
	 * Releases lastDirection and clears its bit but leaves lastDirection set; does nothing for
	 * none.
	 */
	private void finishLastDirection() {
		if (lastDirection == Direction.none) {
			return;
		}
		
		if (event != null) {
			event.onDirection(false, lastDirection);
		}
		
		bits[lastDirection.getIndex()] = 0;
	}
	
	private void startNewDirection() {
		if (lastDirection == Direction.none) {
			return;
		}
		
		if (event != null) {
			event.onDirection(true, lastDirection);
		}
		
		bits[lastDirection.getIndex()] = 1;
	}
	
	/**
	 * Releases every held odd index and resets lastDirection to none.
	 */
	private void finishAllDirections() {
		for (int a = 1; a < 8; a += 2) {
			if (bits[a] == 1) {
				if (event != null) {
					event.onDirection(false, Direction.getDirectionByIndex(a));
				}
				bits[a] = 0;
			}
		}
		
		lastDirection = Direction.none;
	}
	
	private void solveCoordinates(float x, float y) {
		if (x == previousX && previousY == y) {
			return;
		}

		absX = Math.abs(x);
		absY = Math.abs(y);
		// A tie (absX == absY) counts as vertical.
		isHorizontal = absX - absY > 0;
		
		// The centre test is circular: with deadZone 0.2, (0.1, 0.15) gives 0.0325 ≤ 0.04 and is
		// centred.
		boolean isCenter = deadZone >= 0 && x * x + y * y <= deadZone * deadZone;
		
		Direction newDirection = Direction.none;
		if (!isCenter) {
			// Each quadrant maps to a diagonal; a point with x or y exactly 0 falls to left_down.
			if (rotated) {
				if (x < 0 && y < 0) {
					newDirection = Direction.left_up;
				} else if (x > 0 && y < 0) {
					newDirection = Direction.right_up;
				} else if (x > 0 && y > 0) {
					newDirection = Direction.right_down;
				} else {
					newDirection = Direction.left_down;
				}
				
			} else {
				if (isHorizontal) {
					if (directions == 8 || useDiagonals) {
						boolean checkPreviousSide = eightDirectionalFix && lastDirection != Direction.none;
						
						// The stick is in the diagonal sector when |y| is more than half of |x|:
						// (0.8, 0.5) gives 1.0 > 0.8 and right_down, with positive y meaning down,
						// while (0.8, 0.3) gives 0.6 and plain right.
						if (absY * 2 > absX) {
							if (x > 0 && y > 0) {
								newDirection = Direction.right_down;
								if (checkPreviousSide && lastDirection == Direction.right) {
									newDirection = Direction.right;
								}
							} else if (x > 0) {
								newDirection = Direction.right_up;
								if (checkPreviousSide && lastDirection == Direction.right) {
									newDirection = Direction.right;
								}
							} else if (y > 0) {
								newDirection = Direction.left_down;
								if (checkPreviousSide && lastDirection == Direction.left) {
									newDirection = Direction.left;
								}
							} else {
								newDirection = Direction.left_up;
								if (checkPreviousSide && lastDirection == Direction.left) {
									newDirection = Direction.left;
								}
							}
						} else {
							newDirection = x < 0 ? Direction.left : Direction.right;
							
							if (checkPreviousSide) {
								if (x < 0) {
									if (lastDirection == Direction.left_down && y > 0) {
										newDirection = Direction.left_down;
									}
									
									if (lastDirection == Direction.left_up && y < 0) {
										newDirection = Direction.left_up;
									}
								} else {
									if (lastDirection == Direction.right_down && y > 0) {
										newDirection = Direction.right_down;
									}
									
									if (lastDirection == Direction.right_up && y < 0) {
										newDirection = Direction.right_up;
									}
								}
							}
						}
					} else {
						newDirection = x < 0 ? Direction.left : Direction.right;
					}
				} else {
					if (directions == 8 || useDiagonals) {
						boolean checkPreviousSide = eightDirectionalFix && lastDirection != Direction.none;
						
						// Vertical counterpart: the diagonal sector is where |x| is more than half
						// of |y|.
						if (absX * 2 > absY) {
							if (x > 0 && y > 0) {
								newDirection = Direction.right_down;
								if (checkPreviousSide && lastDirection == Direction.down) {
									newDirection = Direction.down;
								}
							} else if (x > 0) {
								newDirection = Direction.right_up;
								if (checkPreviousSide && lastDirection == Direction.up) {
									newDirection = Direction.up;
								}
							} else if (y > 0) {
								newDirection = Direction.left_down;
								if (checkPreviousSide && lastDirection == Direction.down) {
									newDirection = Direction.down;
								}
							} else {
								newDirection = Direction.left_up;
								if (checkPreviousSide && lastDirection == Direction.up) {
									newDirection = Direction.up;
								}
							}
						} else {
							newDirection = y < 0 ? Direction.up : Direction.down;
							
							if (checkPreviousSide) {
								if (y < 0) {
									if (lastDirection == Direction.left_up && x < 0) {
										newDirection = Direction.left_up;
									}
									
									if (lastDirection == Direction.right_up && x > 0) {
										newDirection = Direction.right_up;
									}
								} else {
									if (lastDirection == Direction.left_down && x < 0) {
										newDirection = Direction.left_down;
									}
									
									if (lastDirection == Direction.right_down && x > 0) {
										newDirection = Direction.right_down;
									}
								}
							}
						}
					} else {
						newDirection = y < 0 ? Direction.up : Direction.down;
					}
				}
			}
		} else {
			newDirection = Direction.none;
		}

        if (newDirection != lastDirection) {
        	// Without states, each change is one listener call and bits are left untouched.
        	if (!useStates) {
        		if (event != null) {
        			event.onDirection(false, newDirection);
        		}
        		
        	} else {
        		// Single-press mode releases the old direction and then presses the new one; the
        		// helpers skip none on either side.
        		if (directions == 8 || rotated) {
        			finishLastDirection();
        			lastDirection = newDirection;
            		startNewDirection();
        			
        		} else {
        			if (newDirection == Direction.none) {
            			finishAllDirections();
            			
            		} else {
            			// Odd index: release the other held odd indices and press this one unless
            			// it is already held. After index 2 (1 and 3 held), moving to 3 releases 1
            			// only.
            			if (newDirection.getIndex() % 2 != 0) {
            				for (int a = 1; a < 8; a += 2) {
            					if (a != newDirection.getIndex() && bits[a] == 1) {
            						if (event != null) {
                        				event.onDirection(false, Direction.getDirectionByIndex(a));
                        			}
            					}
            				}
            				
            				if (bits[newDirection.getIndex()] != 1) {
            					if (event != null) {
                    				event.onDirection(true, newDirection);
                    			}
            				}
            				
            				// bits is rebuilt so that only the new index remains set.
            				Arrays.fill(bits, 0);
            				bits[newDirection.getIndex()] = 1;
            				
            			} else {
                			// Even index: hold both neighbours. From a held 3, moving to 4 presses
                			// only 5, and 3 stays held.
                			Direction plus = getNearestDirection(true, newDirection);
                			Direction minus = getNearestDirection(false, newDirection);
                					
                			for (int a = 1; a < 8; a += 2) {
            					if (a != plus.getIndex() && a != minus.getIndex() && bits[a] == 1) {
            						if (event != null) {
                        				event.onDirection(false, Direction.getDirectionByIndex(a));
                        			}
            					}
            				}

            				if (bits[plus.getIndex()] != 1) {
            					if (event != null) {
            						event.onDirection(true, plus);
            					}
            				}
            				
            				if (bits[minus.getIndex()] != 1) {
            					if (event != null) {
            						event.onDirection(true, minus);
            					}
            				}
            				
            				Arrays.fill(bits, 0);
            				// The even index is marked as well, though only its neighbours are
            				// reported.
            				bits[newDirection.getIndex()] = 1;
            				bits[plus.getIndex()] = 1;
            				bits[minus.getIndex()] = 1;
            			}
            		}
        		}
        	}
            
            // Recorded in every branch, stateless mode included.
            lastDirection = newDirection;
        }
	}
}
