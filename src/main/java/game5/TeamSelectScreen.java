/*
 * Runs the team selection screen for up to three units held in the shared static `slots` list,
 * each drawn at a fixed position. Keys and touch move `selectedIndex`, and the pressed buttons
 * feed commands into `handleAction`. `handleAction` advances `phase` from 0 through 2 and sends
 * team requests through `Camera`. `tick` animates each picked unit: it plays a pose, walks toward
 * the marker actor, then hops onto it. In phase 2, `tick` presses the primary button itself so the
 * team gets sent. `rebuildButtons` must be rerun after `locked` or `phase` changes, since it swaps
 * which buttons are shown.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.TextRenderer;

public final class TeamSelectScreen extends BaseScreen {

   	/**
   	 * Ranges over positions 0 to 2. A value equal to `slots.size()` points at the first empty
   	 * position.
   	 */
   	private int selectedIndex;
   	public static Packet slots;
   	/**
   	 * Holds one `[x, y]` row for each of the three positions. It is filled in `enter`, which also
   	 * copies these coordinates onto the units.
   	 */
   	private int[][] slotPositions;
   	private Button primaryButton;
   	private Button secondaryButton;
   	private Button cancelButton;
   	private Button extraButton;
   	/**
   	 * The index and `unitId` of the unit picked in phase 0. When nothing is picked they hold -1
   	 * and 0.
   	 */
   	public static byte pendingSlot;
   	public static short pendingId;
   	/**
   	 * Set by command 3 and cleared by command 0. It switches the buttons, the selection range and
   	 * the touch behaviour.
   	 */
   	public static boolean locked;
   	private int tickCount = 0;
   	/**
   	 * Only filled when locked in guest mode, with one button per unit.
   	 */
   	private Packet buttons = new Packet();
   	/**
   	 * 0 means nothing is picked, 1 means the first unit is moving to the marker, and 2 means a
   	 * second unit was picked.
   	 */
   	private byte phase = 0;
   	/**
   	 * The pose played in mode 2. When it runs out, the unit switches to walking (mode 1).
   	 */
   	private int[] animFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * The shift binds after the division, so x is (screenWidth / 7) * 4. For a width of 350 that
     * is 50 << 2 = 200.
     */
    private Actor marker = new Actor((short)0, Config.screenWidth / 7 << 2, Config.screenHeight - 105, 0, (byte)2);
    public static int bobOffset;
    public static boolean bobUp;
    private int hitWidth = 40;
    private int hitHeight = 80;
    private int swayStep = 4;
    /**
     * Counted in tenths of a pixel. The marker and any unit carrying it are offset by `sway / 10`.
     */
    private int sway;
    
    static {
    	Static.regClass(20);
    	cinitclone();    	
    }
	
    /**
     * Puts every shared static back to its start value. The static initialiser calls it once.
     */
    public static void cinitclone() {
    	slots = new Packet();
		pendingSlot = -1;
		pendingId = 0;
		locked = false;
		bobOffset = 0;
		bobUp = true;
    }

    public final void activate() {
        GameClient.nextScreen = 2;
    }
        
    public static TeamSelectScreen instance() {
    	if(GameClient.teamSelectScreen == null)
    		GameClient.teamSelectScreen = new TeamSelectScreen();
    	return GameClient.teamSelectScreen;
    }
    
    /**
     * Each command number matches a button built in `enter` or `rebuildButtons`: 0 primary, 1
     * secondary, 2 cancel, 3 dialog Ok, 4 pick a unit, 5 extra.
     */
    public final void handleAction(int command, int itemIndex) {
    	Npc slot;
    	switch(command) {
    	case 0:
    		if(locked) {
    			locked = false;
    			rebuildButtons();
    		}
    		else if(selectedIndex > slots.size() - 1) {
    			ScreenManager.instance().show(this);
    		}
    		else if((slot = (Npc)slots.get(selectedIndex)).kind == 1) {
    			Camera.get().sendAction((byte)1, slot.unitId);
    		}    		
    		else if(phase == 0) {
    			pendingSlot = (byte)selectedIndex;
    			pendingId = slot.unitId;
                slot.mode = 2;
                slot.frameIndex = 0;
                phase = 1;
                rebuildButtons();
    		}
    		else if(phase == 1) {
    			// Picking the pending unit again does nothing. A different unit starts its own
    			// pose and moves the screen to phase 2.
    			if(slot.unitId != pendingId) {
    				slot.mode = 2;
                    slot.frameIndex = 0;
                    phase = 2;
                    slot.label = Strings.labelWait;
    			}
    		}
    		else if(phase == 2) {
    			Camera.get().sendTeam(pendingId, (byte)1, slot.unitId);
    			Camera.get().sendPhase((byte)3);
   				GameClient.showMessage(Strings.msgLoading, false); 
   				DataCache.store(GameClient.playState.hostA.snapshot(), GameClient.playState.hostB.snapshot());    			
    		}
    		break;
    	case 1:
    		GameClient.playState.goBack();
    		break;
    	case 5:
    		// Sends the team with 0 as the partner id, so the pending unit goes on its own.
    		Camera.get().sendTeam(pendingId, (byte)0, (short)0);
    		Camera.get().sendPhase((byte)3);
    		DataCache.store(GameClient.playState.hostA.snapshot(), GameClient.playState.hostB.snapshot());
    	    break;
     	case 2:
     		if(locked) {
    			// When locked and not a guest, cancel reselects the current unit through command
    			// 4. Otherwise a confirm dialog opens, and its Ok button issues command 3.
    			if(!GameClient.guest)
    				handleAction(4, selectedIndex);
     		}
    		else {
    			GameClient.showDialog(Strings.labelConfirm, new Button("Ok", 3, this), true);
    		}
    		break;
     	case 3:
     		locked = true;
     		rebuildButtons();
     		GameClient.flushChanges();
     		break;
    	case 4:
    		selectedIndex = itemIndex;
    		// An out-of-range index returns early, so the parent handler is skipped for that
    		// command only.
    		if(selectedIndex >= 0 && selectedIndex < slots.size()) {
    			slot = (Npc)slots.get(selectedIndex);
    			Camera.get().sendAction((byte)0, slot.unitId);
    			GameClient.showMessage(Strings.msgLoading, true);
    		}
    		else
    			return;
    		break;
    	}
    	super.handleAction(command, itemIndex);
    }

    /**
     * Positions: 0 sits in the centre, and 1 and 2 sit 60 px to either side, 10 px lower than the
     * centre. Each unit is then placed at the position with its own index.
     */
    public final void enter() {
        mainButton = null;
        sideButton = null;
        bottomButton = null;
        extraSlot = null;
        phase = 0;
        locked = false;
        tickCount = 0;
        slotPositions = ArrayUtil.newGrid(3, 2);
        slotPositions[0][0] = Config.screenCenterX;
        slotPositions[0][1] = Config.screenHeight - 50;
        slotPositions[1][0] = Config.screenCenterX - 60;
        slotPositions[1][1] = Config.screenHeight - 40;
        slotPositions[2][0] = Config.screenCenterX + 60;
        slotPositions[2][1] = Config.screenHeight - 40;
        primaryButton = new Button(Strings.labelStart, 0, this);
        secondaryButton = new Button(Strings.labelSecondary, 1, this);
        secondaryButton = BaseHandler.decorate(secondaryButton, 1);
        extraButton = new Button(Strings.labelExtra, 5, this);
        extraButton =  BaseHandler.decorate(extraButton, 0);
        if(!GameClient.guest)
        	extraButton =  BaseHandler.decorate(extraButton, 2);
        cancelButton = new Button(Strings.labelCancel, 2, this);
        cancelButton = BaseHandler.decorate(cancelButton, 2);        
        rebuildButtons();
        for(int pos = 0 ; pos < slots.size() ; pos++) {
        	Npc slot = (Npc)slots.get(pos);
        	slot.x = slotPositions[pos][0];
        	slot.y = slotPositions[pos][1];
        }
        BattleScreen.session = null;
        if(GameClient.hud == null)
        	GameClient.hud = new HudOverlay();
        // The HUD is reset only when arriving from a screen other than the play state or the
        // screen manager. The selection is reset only when arriving from the play state.
        if(GameClient.currentScreen != GameClient.playState && GameClient.currentScreen != ScreenManager.instance())
        	GameClient.hud.reset();
        if(GameClient.currentScreen == GameClient.playState) {
        	selectedIndex = 0;
        }
        marker.visible = true;
        super.enter();
        GameClient.syncState();
    }

    public final void render(Graphics g) {
    	// Exceptions while painting the HUD are swallowed so the rest of the screen still draws.
    	try {
    		if(GameClient.hud != null) {
    			GameClient.hud.paintBack(g);
    			GameClient.hud.paintFront(g);
    		}
    	}
    	catch(Exception e) {
    	}
    	g.drawImage(BaseHandler.cursorIcon, Config.screenCenterX, Effects.height / 2, 3);
    	Button button;
        for(int i = 0 ; i < buttons.size() ; i++) {
       		button = (Button)buttons.get(i);
       		button.draw(g, button.x, button.y);
        }
        if(marker.visible) {
	        marker.paintLayers(g);
	        marker.paintOverlay(g);
	        marker.paintBody(g, GameClient.frameTime);
        }        
        for(int pos = 0 ; pos < 3 ; pos++) {
        	if(pos < slots.size()) {
				Npc slot = (Npc)slots.get(pos);
				slot.paintNameplate(g, slot.x);
				int y = slot.y - slot.bob;
				// A unit carrying the marker follows the marker's sway instead of its own bob, and
				// the marker's body is painted over it.
				if(slot.attached != null) {
					slot.attached.paintLayers(g);
    		        slot.attached.paintOverlay(g);
    				y = slot.y - sway / 10; 
				}
        		slot.paint(g, slot.x, y, slot.direction, slot.frame);
				if(slot.attached != null)
					slot.attached.paintBody(g, GameClient.frameTime);
        	}
        	else if(!locked) {
				g.drawImage(Unit.cursorImage, slotPositions[pos][0] + 1, slotPositions[pos][1], 3);
	        	// Position 2 gets the locked label only when two units exist. With one unit, only
	        	// position 1 shows a label.
	        	if(pos < 2 || slots.size() > 1) {
	            	BaseHandler.drawPanel(g, slotPositions[pos][0] - 15, slotPositions[pos][1] - 32, 30, 16, (byte)1, 4);
	            	TextRenderer.font.drawText(g, Strings.labelLocked, slotPositions[pos][0], slotPositions[pos][1] - 30, 2);
	        	}	        		
        	}
        	if(pos == selectedIndex && GameClient.hasFocus()) {
        		if(locked) {
        			g.drawImage(BaseHandler.handIcon, slotPositions[pos][0], slotPositions[pos][1] - 52, 3);        	            	
				}
				else {
		            int x = slotPositions[pos][0];
		            int y = slotPositions[pos][1] - 52;
					boolean leaf = BaseHandler.spinner.count == 1;
					int px = x;
					Graphics target = g;
					// A one-frame spinner bounces up to 4 px using `frameTick % 5`. A multi-frame
					// spinner ping-pongs `bobOffset` between 0 and `count - 1`.
					if(leaf) {
						target.drawImage(BaseHandler.spinner.image, px, y - GameClient.frameTick % 5, 3);
					}
					else {
						// Step the spinner frame back and forth every third tick
						if(bobUp) {
							if(GameClient.frameTick % 3 == 0) {
								bobOffset++;
							}
							if(bobOffset >= BaseHandler.spinner.count - 1) {
								bobUp = false;
							}
						}
						else {
							if(GameClient.frameTick % 3 == 0) {
								bobOffset--;
							}
							if(bobOffset <= 0) {
								bobUp = true;
							}
						}
						BaseHandler.spinner.drawFrame(bobOffset, px, y - 3, 0, 3, target);
					}
				}
        	}
        }
        if(GameClient.hud != null)
        	GameClient.hud.paintMid(g);
        for(int i = 0 ; i < slots.size() ; i++) {
			if(i < slots.size()) {
				Unit e = (Npc)slots.get(i);
				// Picks the layer pin from the unit kind: 6 for kind 1, 3 for kind 2, 0 otherwise.
				int pin = 0;
				if(e.kind == 1)
					pin = 6;
				else if(e.kind == 2)
					pin = 3;
				e.paintLayer(g, (byte)pin, -1);
				e.paintSprite(g, (byte)pin);
				if(e.aura != null)
					e.aura.paintLayers(g);
			}		
        }         
        // The bottom button is drawn last, so it stays on top of the units.
        if(bottomButton != null)
        	bottomButton.draw(g, bottomButton.x, bottomButton.y);
    }

 	public final void tick() {
        marker.placeAt(Config.screenWidth / 7 << 2, Config.screenHeight - 105, sway / 10, marker.facing);
    	TeamSelectScreen screen = this;
    	// Random sway direction, bounded between -50 and 0
    	if(MathUtil.nextInt(40) == 0) {
    		if(MathUtil.nextInt(2) == 0)
    			screen.swayStep = 4;
    		else
    			screen.swayStep = -4;
    	}
    	// The limits are checked before adding, so sway can overshoot by one step. Starting at 0
    	// with a step of 4, it reaches 4 and then turns back, giving a range of about -54 to 4.
    	if(screen.sway > 0) {
    		if(screen.swayStep > 0)
    			screen.swayStep = -4;
    	}
    	else if(screen.sway < -50) {
    		if(screen.swayStep < 0)
    			screen.swayStep = 4;
    	}
    	screen.sway += screen.swayStep;
        if(GameClient.hud != null)
        	GameClient.hud.tick();
        // Every 100 ticks, the label of position `(tickCount / 100) % 3` is refreshed. Example:
        // 200 gives position 2. For any other kind, 90 is added so the next refresh comes 10 ticks
        // later.
        if(tickCount % 100 == 0) {
        	int pos =tickCount / 100 % 3;
        	if(pos < slots.size()) {
				Npc e = (Npc)slots.get(pos);
				if(e.kind == 1)
					e.label = new StringBuffer(String.valueOf(Strings.labelTimeA)).append(" ").append(MathUtil.format((int)e.gold)).toString();
				else if(e.kind == 2)
					e.label = new StringBuffer(String.valueOf(Strings.labelTimeB)).append(" ").append(MathUtil.format((int)e.gold)).toString();
				else
					tickCount += 90;
        	}
        }
        for(int i = 0 ; i < slots.size() ; i++) {
        	Npc slot = (Npc)slots.get(i);
        	slot.prevY = slot.y;
        	slot.setAnim(14);
            slot.animate();
            slot.frameIndex++;
            if(slot.mode == 0) {
            	if(slot.frameIndex > slot.idleFrames.length - 1)
            		slot.frameIndex = 0;
            	slot.frame = slot.idleFrames[slot.frameIndex];
            }
            else if(slot.mode == 2) {
            	// When the pose ends, the walk aims 10 px left of and 24 px below the marker. In
            	// phase 2 the primary button is pressed, which is built with command 0.
            	if(slot.frameIndex > animFrames.length - 1) {
            		slot.frameIndex = 0;
            		slot.mode = 1;
            		slot.targetX = marker.posX - 10;
            		slot.targetY = marker.posY + 24;
            		if(phase == 2) {
                		primaryButton.press();
            		}
            	}
            	else {
            		slot.frame = animFrames[slot.frameIndex];
            	}
            }
            else if(slot.mode == 1) {
            	if(slot.frameIndex > slot.walkFrames.length - 1)
            		slot.frameIndex = 0;
            	slot.frame = slot.walkFrames[slot.frameIndex];
            	slot.x += slot.velX;
            	slot.y += slot.velY;
            	// Within 12 px of the target the unit starts a hop (mode 5). Each tick then covers
            	// one sixth of the remaining distance to the marker.
            	if(Unit.distance(slot.x, slot.y, slot.targetX, slot.targetY) < 12) {
            		slot.velX = 0;
            		slot.velY = 0;
            		slot.mode = 5;
            		if(phase == 1) {
             			slot.velX = (marker.posX - 10 - slot.x) / 6;
             			slot.velY = (marker.posY - slot.y) / 6;
            		}
            		else {
            			slot.velX = (marker.posX - 10 - slot.x) / 6;
            			slot.velY = (marker.posY - 2 - slot.y) / 6;            			
            		}
            		slot.frameIndex = 0;
        			slot.direction = 2;
        			slot.facing = 2;
            	}
            	else
            		slot.advance();
            }
            else if(slot.mode == 5) {
            	slot.x += slot.velX;
            	slot.y += slot.velY;
            	slot.frame = 60;
            	// Because `frameIndex` rises before this check, the bob runs 10, 12, 12, 7, 2 over
            	// frameIndex 1 to 5. At 5 it lands at 0.
            	if(slot.frameIndex < 2)
            		slot.bob = (slot.frameIndex + 1) * 5;
            	else {
            		if(slot.frameIndex == 2 || slot.frameIndex == 3) {
            			slot.bob = 12;
            		}
            		else if(slot.bob > 3) {
            			slot.bob = 12 - (slot.frameIndex - 3) * 5;
            		}
            	}
            	if(slot.frameIndex == 5) {
            		slot.bob = 0;
            		slot.mode = 0;
            		slot.velX = 0;
            		slot.velY = 0;
            		// In phase 1 the unit snaps onto the marker and takes it over, and the marker
            		// itself stops drawing. Otherwise the unit lands 30 px left of the marker.
            		if(phase == 1) {
            	    	slot.x = marker.posX - 10;
            	    	slot.y = marker.posY;
            	    	marker.visible = false;
            			slot.attached = marker;
            			if(slots.size() > 1) {
            				slot.label = Strings.labelReady;
            			}
            		}
            		else {
            	    	slot.x = marker.posX - 30;
            	    	slot.y = marker.posY - 2;
            		}
            		// With a single unit there is no second pick, so the team is sent as soon as
            		// it lands.
            		if(slots.size() == 1) {
	           			Camera.get().sendTeam(pendingId, (byte)0, slot.unitId);
	            		Camera.get().sendPhase((byte)3);
	           			GameClient.showMessage(Strings.msgLoading, false);
	           		}
            		// Leaves the loop, so units after this one skip this tick's update.
            		break;
            	}
            }
        }
        tickCount++;
        // Moves the selection off the pending unit or an invalid index by one step per tick until
        // it lands on a free unit.
        if(phase == 1 && slots.size() > 1) {
        	if(selectedIndex < 0 || selectedIndex >= slots.size() || selectedIndex == pendingSlot)
        		selectedIndex++;
        }
    }

    public final void handleInput() {
   		// Input is ignored in phase 2 while the team request goes out.
   		if(phase == 2)
			return;
		if(GameClient.keyPressed(0)) {
    		if(phase == 1 && pendingSlot == 1) {
    			if(selectedIndex == 2)
    				selectedIndex = 0;
    		}
    		else if(selectedIndex == 0 || slots.size() > 1) {
	    		 if(selectedIndex == 0)
	    			selectedIndex = 1;
	    		 else if(selectedIndex == 1)
	    			selectedIndex = 2;
	    		 else if(selectedIndex == 2)
	    			selectedIndex = 0;
    		}
    		GameClient.consumeKey(0);
		}
		else if(GameClient.keyPressed(2)) {
    		if(phase == 1 && pendingSlot == 0) {
    			if(selectedIndex == 1)
    				selectedIndex = 2;
    		}
    		else if(selectedIndex == 1 || slots.size() > 1) {
	    		 if(selectedIndex == 0)
	    			selectedIndex = 2;
	    		 else if(selectedIndex == 1)
	    			selectedIndex = 0;
	    		 else if(selectedIndex == 2)
	    			selectedIndex = 1;
    		}
    		GameClient.consumeKey(2);
		}
		// When locked, the result is bounded by the last unit, otherwise by position 2.
		if(locked)
			selectedIndex = BaseHandler.cycle(selectedIndex, slots.size() - 1, true);
		else
			selectedIndex =  BaseHandler.cycle(selectedIndex, 2, true);
        super.handleInput();
    }
    
    public final void handleTouch() {
		if(phase == 2)
			return;
    	if(GameClient.touchPending) {
    		for(int i = 0 ; i < slotPositions.length ; i++) {
    			// Each hit box is 40 px wide, centred on the position, and 80 px tall, ending 10
    			// px below the position's y.
    			if(GameClient.inArea(slotPositions[i][0] - hitWidth/2, slotPositions[i][1] - hitHeight + 10, hitWidth, hitHeight)) {
    	    		if(locked) {
						if(i < slots.size()) {
							selectedIndex = i;
	    					cancelButton.press();
						}
    	    		}
    	    		else { 
						// The check `i <= size` also accepts the first empty position, which
						// command 0 treats as showing this screen again.
						if(i <= slots.size() ) {
							selectedIndex = i;
	    					primaryButton.press();
						}
    	    		}
					// The touch is consumed by the first hit box it lands in.
					GameClient.touchPending = false;
					break;
				}
			}
    	}
    	Button hm;
        for(int i = 0 ; i < buttons.size() ; i++)
        	(hm = (Button)buttons.get(i)).update();
        super.handleTouch();
    }
    
    private void rebuildButtons() {
    	buttons.clear();
    	Button slot;
    	// When locked, the primary button becomes "Done", whose command 0 unlocks the screen.
    	// Guests also get one command-4 button per unit, placed 92 px above it.
    	if(locked) {
	        if(GameClient.hasFocus()) {
	    		cancelButton = new Button(Strings.labelCancel, 2, this);
	        	mainButton = cancelButton;
	        }
	        primaryButton = new Button(Strings.labelDone, 0, this);
	        primaryButton = BaseHandler.decorate(primaryButton, 2);
	        bottomButton = primaryButton;
	        sideButton = secondaryButton;
	        if(GameClient.guest) {
	            for(int i = 0 ; i < slots.size() ; i++) {
	            	Npc slot1 = (Npc)slots.get(i);
	            	slot = new Button(Strings.labelSlot, 4, i, this);
	            	slot.place(slot1.x, slot1.y - 92, null, slot.anchor);
	            	slot.style = 3;
	            	buttons.add(slot);
	            }
	        }
    	}
    	else {
	        if(phase == 0) {
	    		primaryButton = new Button(Strings.labelStart, 0, this);
				if(GameClient.hasFocus()) {
				    mainButton = primaryButton;
				}
	        } else if(phase == 1) {
        		// With several units, phase 1 offers changing the team and the extra button. A
        		// single unit, or phase 2, clears every button.
        		if(slots.size() > 1) {
	        		primaryButton = new Button(Strings.labelChangeTeam, 0, this);
	        		if(GameClient.hasFocus()) {
	        		    mainButton = primaryButton;
	        		}
					sideButton = null;
	        		bottomButton = extraButton;
        		}
        		else {
		            mainButton = null;
					sideButton = null;
	        		bottomButton = null;
        		}
	        } else if(phase == 2) {
	            mainButton = null;
				sideButton = null;
        		bottomButton = null;
	        }
        }    	
    }
   
}
