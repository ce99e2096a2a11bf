package sudoku.ui;

import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.sudoku.GameMIDlet;

public final class SudokuCanvas extends Screen {

	// ESTADOS DE LA PANTALLA
	private static final int MENU_STATE = 0;
	private static final int LEVEL_DETAILS_STATE = 1;
	private static final int OPTIONS_STATE = 2;
	private static final int LEVEL_SELECTION_STATE = 3;
	private static final int INFO_MENU_STATE = 5;
	private static final int LICENSE_STATE = 6;
	private static final int CREDITS_STATE = 7;
	private static final int ABOUT_STATE = 9;
	private static final int STATS_STATE = 10;
	private static final int SET_USERNAME_STATE = 12;
	private static final int RANKING_STATE = 13;
	private static final int HIGH_SCORES_STATE = 15;
	private static final int INFO_DIALOG_STATE = 16;

	// COLORES
	private static final int DIALOG_BACKGROUND_COLOR = 13015614;
	private static final int MODAL_BACKGROUND_COLOR = -1430519809;
	private static final int BUTTON_FRAME_COLOR = 39372;

	public GameMIDlet midlet;
	
	public static StringBuffer infoText = new StringBuffer();
	public static StringBuffer alternateText = new StringBuffer();
	
	// FLAG QUE INDICA SI EL THREAD DE ESTA CLASE ESTA CORRIENDO
	public boolean running = false;
	public static long tickAccumulator;
	public long lastFrameTime = 0;
	public static KeyInput textInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");
	
	public static final char infoKeySequence[] = {'1','4','7','8','9','6','3','2'};
	public static final char secretModeSequence[] = {'1','2','3','6','9','8','7','4'};

	public static final int arrowBounds[][] = {{13,2,9,13},{21,2,9,13},{0,8,13,9},{0,0,13,9}};
	
	// ARREGLO PARA OBTENER LOS STRINGS EN EL MENU PRINCIPAL
	public String strings[];
	
	// IMAGENES
	public Image background, arrowImage, iconImage;
	
	public BitmapFont textRenderer;
	
	public String playerName = "";
	
	public long lastRefreshTime = 0;
	public boolean scrollable = false;

	public byte rowCount = 0;
	
	public SudokuCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	/*
	 * Prepara la pantalla para mostrar el estado indicado
	 */
	public final void init(int newState) {
		selected = 0;
		puzzleIndex = 0;
		animTick = 0;
		scrollOffset = 0;
		inGame = false;
		linesPerPage = 0;
		state = newState;
		lastRefreshTime = System.currentTimeMillis();
		
		if(newState == HIGH_SCORES_STATE) {
			if(midlet.userName.equals("")) {
				midlet.userName = promptName();
			}
			
			boolean failed = false;
			if(midlet.userName == null) {
				midlet.userName = "";
				failed = true;
			}
			midlet.saveSettings();
			
			if(!failed) {
				if(!midlet.userName.equals("")) {
					syncScore();
				} else {
					int response = MessageBox.show(midlet.onlineTexts[1], textRenderer, DIALOG_BACKGROUND_COLOR, 1, iconImage, null);
					
					if(response == 1) {
						state = SET_USERNAME_STATE;
						buttonFocus = 0;
						typing = true;
						
						textInput.setTextMode(true);
						textInput.text.append(midlet.userName);
					} else {
						state = MENU_STATE;
					}
				}
			} else {
				state = MENU_STATE;
			}
		}
		menuItems = buildMenu(state);
	}

	public final void load() {
		try {
			LoadingScreen l = new LoadingScreen(this, 8, 300, midlet.loadingStyles[0], midlet.font);
			long inicio = System.currentTimeMillis();
			
			l.image = ResourceLoader.getInstance().loadImage("menubg.png");
			
			String imageFiles[] = new String[] {"menubg.png","iconos.png","bArrow.png"};
			ResourceLoader.getInstance().preload(imageFiles);
			Utils.loadTexts("menuTexts.data");
						
			strings = Utils.texts;
			GameMIDlet.prepareTexts(strings);
			textRenderer = midlet.font;
			
			background = l.image;
			
			ResourceLoader.getInstance().release("menubg.png");
			
			arrowImage = ResourceLoader.getInstance().loadImage("bArrow.png");
			ResourceLoader.getInstance().release("bArrow.png");
			
			iconImage = ResourceLoader.getInstance().loadImage("iconos.png");
			ResourceLoader.getInstance().release("iconos.png");
						
			SoundManager.getInstance();
			musicId = SoundManager.load("menu.mid");
			
			while(System.currentTimeMillis() - inicio < 2500){}
			
			l.stop();
			System.gc();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void unload() {
		strings = null;
		textRenderer = null;
		background = null;
		arrowImage = null;

		SoundManager.getInstance().stopAll();
		System.gc();
	}
	
	public String menuItems[];
	
	public int selectedPuzzle = 0, puzzleIndex = 0, scrollOffset = 0;
	
	public boolean inGame = false;
	public int state = 0, linesPerPage = 0;
	
	public boolean typing = false;
	
	public short[][] textLayout;
	
	public int animTick = 0;
	
	public int menuX = 13;
	
	private int findNextPuzzle() {
		int i;
		for(i = 0; i < midlet.puzzles.length && midlet.puzzles[i][1] != 2; i++);
		
		if(i >= midlet.puzzles.length) {
			for(i = 0; i < midlet.puzzles.length && midlet.puzzles[i][1] != 0; i++);
			
			if(i >= midlet.puzzles.length) {
				i = 0;
			}
		}
		return i;
	}
	
	public int selected = 0;
	public int buttonFocus = 0;
	
	public int infoKeyIndex = 0, secretModeIndex = 0;
	
	/*
	 * Cuando se presiona la tecla 0 se muestra un texto en pantalla completa,
	 * este booleano indica cual de los 2 textos se muestra
	 */
	private boolean showFirstText = true;
	
	/*
	 * Renderiza el texto dentro de un dialog
	 */
	private void paintDialog(Graphics g,int x,int y, int txt, int firstLine) {	
		String text = "";
		
		if(txt==100) {
			if(showFirstText)
				text = infoText.toString();
			else
				text = alternateText.toString();
		}
		else
			text = strings[txt];
		
		if(txt==34) {
			text += new StringBuffer().append("\n\n V. ").append(GameMIDlet.version).append("\n").append(strings[35]).toString();
		}
		
		fillPanel(g, x, y, 240-(x*2), 320-y-30, MODAL_BACKGROUND_COLOR);
		g.setColor(BUTTON_FRAME_COLOR);
		g.drawRect(x, y, 240-(x*2), 320-y-30);
		
		g.setClip(0, 0, 240, 320);
		
		if(textLayout.length > linesPerPage) {
			textRenderer.drawText(g,text.toCharArray(),textLayout,x+3,y+5,240-((x+2)<<1),Graphics.HCENTER|Graphics.TOP,firstLine,linesPerPage);
		} else {
			textRenderer.drawText(g,text.toCharArray(),textLayout,x+3,y+5+((320-y-30)>>1)-((textLayout.length*(textRenderer.height+textRenderer.spacing))>>1),240-((x+2)<<1),Graphics.HCENTER|Graphics.TOP,firstLine,linesPerPage);		
		}
		
		if(textLayout.length >= linesPerPage) {
			g.setClip((240-arrowBounds[3][2])>>1, y-arrowBounds[3][3], arrowBounds[3][2], arrowBounds[3][3]);
			g.drawImage(arrowImage, ((240-arrowBounds[3][2])>>1)-arrowBounds[3][0], y-arrowBounds[3][3]-arrowBounds[3][1], Graphics.LEFT|Graphics.TOP);

			g.setClip((240-arrowBounds[2][2])>>1, y+(320-y-30)+1, arrowBounds[2][2]+1, arrowBounds[2][3]-1);
			g.drawImage(arrowImage, (((240-arrowBounds[2][2])>>1)+1)-arrowBounds[2][0], y+(320-y-30)+1-arrowBounds[2][1], Graphics.LEFT|Graphics.TOP);
		}
		
		g.setClip(0, 0, 240, 320);
	}
	
	public int scrollY = 0, contentHeight = 0, visibleRows = 0, scrollBarHeight = 0, scrollThumbHeight = 0, cursorTick = 0;

	private void handleKeys() {
		// PROCESAR TECLAS GENERICAS PARA TODAS LAS PANTALLAS			
		while(textInput.hasEvents) {
			char key = textInput.nextKey();
			
			// SOLO SE PROCESAN LAS TECLAS PRESIONADAS
			if(textInput.eventType != 0) {
				continue;
			}
			
			if(state != INFO_DIALOG_STATE && key == '0' && midlet.infoKeyEnabled) {
				state = INFO_DIALOG_STATE;
				scrollOffset = 0;
				textLayout = textRenderer.wrap(infoText.toString().toCharArray(), 200);
				linesPerPage = 203/(textRenderer.height+textRenderer.spacing);				
				return;
			}
			
			switch(state) {
			case MENU_STATE: 
			case OPTIONS_STATE:
			case INFO_MENU_STATE:  			
			case RANKING_STATE: {
				
				// COMBINACION SECRETA DE TECLAS
				if(key == infoKeySequence[infoKeyIndex]) {
					infoKeyIndex++;
					if(infoKeyIndex >= infoKeySequence.length) {
						midlet.infoKeyEnabled = !midlet.infoKeyEnabled;										
						infoKeyIndex = 0;
					}
				} else {
					infoKeyIndex = 0;
				}
				
				// SEGUNDA COMBINACION SECRETA DE TECLAS
				if(key == secretModeSequence[secretModeIndex]) {
					secretModeIndex++;
					if(secretModeIndex >= secretModeSequence.length) {
						midlet.secretModeEnabled = !midlet.secretModeEnabled;						
						secretModeIndex = 0;
					}
				} else {
					secretModeIndex = 0;
				}			
				
				
				switch(key) {														
				case '\u0005':
				case '2': {					
					selected--;
					if(selected < 0) {
						selected = menuItems.length-1;
					}
					break;
				}
				case '\u0006':
				case '8': {
					selected++;
					if(selected >= menuItems.length) {
						selected = 0;
					}
					break;
				}
				case '\0':
				case '\u0002':
				case '5':
					if(state == INFO_MENU_STATE) {
						if(menuItems[selected].equals(strings[29])) {
							state = CREDITS_STATE;
							textLayout = textRenderer.wrap(strings[32].toCharArray(), 210);
							linesPerPage = 203/(textRenderer.height+textRenderer.spacing);
							scrollOffset = 0;
						} else if(menuItems[selected].equals(strings[30])) {
							state = LICENSE_STATE;
							textLayout = textRenderer.wrap(strings[31].toCharArray(), 210);
							linesPerPage = 203/(textRenderer.height+textRenderer.spacing);
							scrollOffset = 0;
						}
					} else if(state == RANKING_STATE) {
						if(menuItems[selected].equals(strings[42])) {
							updateStats();
							state = STATS_STATE;
						} else if(menuItems[selected].equals(strings[41])) {
							fetchScores();
						} else if(menuItems[selected].equals(strings[44])) {
							syncScore();
						}
					} else if(state == OPTIONS_STATE) {
						if(menuItems[selected].equals(strings[16])) {
							selected = GameMIDlet.difficulty;
							scrollOffset = 0;
							animTick = 0;
							textLayout = textRenderer.wrap(strings[25+selected].toCharArray(), 210);
							linesPerPage = (290-((320-textRenderer.height)/2-25+textRenderer.height+15))/(textRenderer.height+textRenderer.spacing);								
							state = LEVEL_SELECTION_STATE;
							menuItems = buildMenu(state);
						} else if(menuItems[selected].equals(strings[15])) {
							GameMIDlet.effectsEnabled = !GameMIDlet.effectsEnabled;							
							midlet.saveSettings();
							MessageBox.show(strings[40],textRenderer,DIALOG_BACKGROUND_COLOR,0,iconImage,null);
						
						} else if(menuItems[selected].equals(strings[17])) {
							GameMIDlet.musicEnabled = !GameMIDlet.musicEnabled;							
							if(GameMIDlet.musicEnabled) {
								SoundManager.getInstance().play(musicId);
							} else {
								SoundManager.getInstance();
								SoundManager.stopSound(musicId);
							}							
							midlet.saveSettings();
						} else if(menuItems[selected].equals(strings[20])) {
							state = ABOUT_STATE;
							textLayout = textRenderer.wrap(new StringBuffer().append(strings[34]).append("\n\n V. ").append(GameMIDlet.version).append("\n").append(strings[35]).toString().toCharArray(), 200);
							linesPerPage = 203/(textRenderer.height+textRenderer.spacing);
							scrollOffset = 0;
						} else if(menuItems[selected].equals(strings[22])) {
							selected = 0;
							state = INFO_MENU_STATE;
							menuItems = buildMenu(state);
						}
					} else if(state == MENU_STATE) {								
						if(menuItems[selected].equals(strings[0])) {
							puzzleIndex = selectedPuzzle = findNextPuzzle();
							animTick = 0;
							state = LEVEL_DETAILS_STATE;
						} else if(menuItems[selected].equals(strings[1])) {
							midlet.nextAction = 2;
							inGame = true;
							running = false;
						} else if(menuItems[selected].equals(strings[2])) {
							selected = 0;
							state = OPTIONS_STATE;
							menuItems = buildMenu(state);
						} else if(menuItems[selected].equals(strings[21])) {
							selected = 0;
							
							int response = 0;
							
							if(midlet.userName.equals("")) {
								response = MessageBox.show(midlet.onlineTexts[2], textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
								
								if(response == 1) {
									midlet.userName = promptName();								
									if(midlet.userName == null) {
										midlet.userName = "";
										response = 1;
									} else {										
										response = 0;
									}
									midlet.saveSettings();
								
									if(response == 0) {
										if(midlet.userName.equals("")) {
											response = MessageBox.show(midlet.onlineTexts[1],textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
											
											if(response == 1) {
												state = SET_USERNAME_STATE;
												buttonFocus = 0;
												typing = true;
												
												textInput.setTextMode(true);
												textInput.text.append(midlet.userName);
											}								
										} else {
											if(midlet.totalScore > midlet.uploadedScore) {								
												response = MessageBox.show(midlet.onlineTexts[3],textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
												
												if(response == 1) {
													syncScore();
												} else {
													state = RANKING_STATE;
													menuItems = buildMenu(state);
												}									
											} 
										}
									}
								} 
							} else {
								if(midlet.totalScore > midlet.uploadedScore) {								
									response = MessageBox.show(midlet.onlineTexts[3],textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
									
									if(response == 1) {
										syncScore();
									} else {
										state = RANKING_STATE;
										menuItems = buildMenu(state);
									}									
								} else {
									state = RANKING_STATE;
									selected = 0;
									menuItems = buildMenu(state);
								}
								
							}						
						} else if(menuItems[selected].equals(strings[3])) {
							midlet.saveSettings();
							running = false;							
							midlet.running = false;
						}
					}						
					break;
				case '\u0001': {
					selected = 0;
					
					switch(state) {
					case OPTIONS_STATE: {
						state = MENU_STATE;
						break;
					}
					case INFO_MENU_STATE: {
						state = OPTIONS_STATE;
						break;
					}
					case RANKING_STATE: {
						state = MENU_STATE;
						break;
					}
					}
					
					menuItems = buildMenu(state);
					
					break;
				}
				}
				break;				
			}
			
			case LEVEL_DETAILS_STATE:
			case STATS_STATE: {
				switch(key) {
				case '\0':
				case '\u0002':
				case '5':
					if(state != STATS_STATE) {
						if(GameMIDlet.hasSavedGame("sudoku")) {
							if(midlet.puzzles[puzzleIndex][1] != 2) {
								int response = MessageBox.show(new StringBuffer().append(strings[27]).append(" ").append((selectedPuzzle+1)).append(")").append(" ").append(strings[28]).toString(),textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
								
								if(response == 1) {
									midlet.nextAction = 2;
									running = false;
									inGame = false;
									midlet.gamesPlayed++;
									midlet.saveRecords();
								}
							} else {
								int response = MessageBox.show(strings[33],textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
								
								if(response == 1) {
									midlet.nextAction = 2;
									running = false;
									inGame = true;									
								}
							}
						} else {
							midlet.gamesPlayed++;
							midlet.saveRecords();
							midlet.nextAction = 2;
							running = false;
						}
					}
					break;
				case '\u0001':
					selected = 0;
					if(state == LEVEL_DETAILS_STATE) {
						state = MENU_STATE;
					} else {
						state = RANKING_STATE;
					}
					break;
				case '\u0003':
				case '4':
					puzzleIndex--;
					if(puzzleIndex < 0) {
						puzzleIndex = 19;
					}
					break;
				case '\u0004':
				case '6':
					puzzleIndex++;
					if(puzzleIndex >= 20) {
						puzzleIndex = 0;
					}
					break;
				}
				break;
			}
			
			case LICENSE_STATE: 
			case CREDITS_STATE: 
			case ABOUT_STATE: 
			case INFO_DIALOG_STATE: {  
				switch(key) {
				case '\u0006':
				case '8': 
					scrollOffset++;
					
					if(scrollOffset+linesPerPage > textLayout.length+1) {							
						scrollOffset = textLayout.length+1-linesPerPage;
					}
					
					if(scrollOffset < 0) {
						scrollOffset = 0;
					}					
					break;
				case '\u0005':
				case '2': 
					scrollOffset--;
					
					if(scrollOffset < 0) {
						scrollOffset = 0;
					}
					
					break;
				case '\u0001': {
					selected = 0;
					if(state == INFO_DIALOG_STATE) {
						state = MENU_STATE;
						menuItems = buildMenu(state);
					} else if(state == ABOUT_STATE) {
						state = OPTIONS_STATE;
					} else {
						state = INFO_MENU_STATE;
					}
					break;
				}
				case '0': {
					if(state == INFO_DIALOG_STATE) {
						/* ALTERNA ENTRE LOS DOS TEXTOS */
						showFirstText = !showFirstText;  
						if(showFirstText)
							textLayout = textRenderer.wrap(infoText.toString().toCharArray(), 200);
						else
							textLayout = textRenderer.wrap(alternateText.toString().toCharArray(), 200);
						
						linesPerPage = 203/(textRenderer.height+textRenderer.spacing);
					}
					break;
				}
				}
				break;
			}			
			case HIGH_SCORES_STATE: {
				switch(key) {
				case '\u0001': {
					selected = 0;
					state = RANKING_STATE;
					menuItems = buildMenu(state);
					break;
				}
				case '\u0005':
				case '2': {
					if(scrollable) {		
						scrollY -= (25*16)/100;					
						if(scrollY < 0) {
							scrollY = 0;
						}
					}
					break;
				}
				case '\u0006':
				case '8': {
					if(scrollable) {					
						scrollY += (25*16)/100;		
						if(scrollY >= contentHeight - (180+8+40)) {
							scrollY = contentHeight - (180+8+40);
						}
					}		
					break;
				}
				}
				
				break;
			}
			case SET_USERNAME_STATE: {
											
				switch(key) {
				case '\0':
				case '\u0002':
				case '5': {
					if(buttonFocus == 0) {
						if(!typing) {
							typing = true;
							
							textInput.setTextMode(true);
							textInput.text.append(playerName);
						} else {
							typing = false;
							
							textInput.setTextMode(false);
							playerName = textInput.text.toString();
							
							buttonFocus = 1;
						}
					} else {
						if(playerName != null 
								&& playerName.length() >= 3	
						 ) {
							uploadScore();
						} else {
							MessageBox.show(midlet.onlineTexts[15], textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);
						}
					}
					
					break;
				}
				case '\u0001':
				case '\t': {
					if(typing) {
						// BORRA EL ULTIMO CARACTER ESCRITO
						if(textInput.text.length() > 0) {
							textInput.text.deleteCharAt(textInput.text.length()-1);
						}
					} else if(key == '\u0001') {
						state = MENU_STATE;
						menuItems = buildMenu(state);
						playerName = "";
					}
					break;
				}
				case '\u0005':
				case '2': {
					buttonFocus--;
					
					if(buttonFocus < 0) {
						buttonFocus = 1;
					}
					
					if(typing) {
						typing = false;
						textInput.setTextMode(false);
						playerName = textInput.text.toString();
					}					
					break;
				}
				case '\u0006':
				case '8': {
					buttonFocus++;
					
					if(buttonFocus > 1) {
						buttonFocus = 0;
					}
					
					if(typing) {
						typing = false;
						textInput.setTextMode(false);
						playerName = textInput.text.toString();
					}					
					break;
				}				
				}				
				break;
			}
			case LEVEL_SELECTION_STATE: {
				switch(key) {
				case '\u0003':
				case '4': {
					selected--;
					if(selected < 0) {
						selected = menuItems.length-1;
					}
					scrollOffset = 0;
					if(state == LEVEL_SELECTION_STATE) {
						textLayout = textRenderer.wrap(strings[25+selected].toCharArray(), 210);
					}
					break;
				}
				case '\u0004':
				case '6': {
					selected++;
					if(selected >= menuItems.length) {
						selected = 0;
					}
					scrollOffset = 0;
					if(state == LEVEL_SELECTION_STATE) {
						textLayout = textRenderer.wrap(strings[25+selected].toCharArray(), 210);
					}
					break;
				}
				case '\u0006':
				case '8': 
					scrollOffset++;
					
					if(scrollOffset+linesPerPage > textLayout.length+1) {							
						scrollOffset = textLayout.length+1-linesPerPage;
					}
					
					if(scrollOffset < 0) {
						scrollOffset = 0;
					}	
					
					break;
				case '\u0005':
				case '2': 
					scrollOffset--;
					
					if(scrollOffset < 0) {
						scrollOffset = 0;
					}
					
					break;
				case '\0':
				case '\u0002':
				case '5': {
					GameMIDlet.difficulty = selected;
					midlet.saveSettings();
					selected = 0;
					state = OPTIONS_STATE;
					menuItems = buildMenu(state);
					break;
				}
				case '\u0001': {
					state = OPTIONS_STATE;
					menuItems = buildMenu(state);
					break;
				}
				}
				break;
			}
			}
		} 
	}
	
	private void updateStats() {
		midlet.loadStats();
		midlet.solvedCount = 0;
		midlet.totalScore = 0;
		for(int i = 0; i < midlet.puzzles.length; i++) {
			if(midlet.puzzles[i][1] == 1) {
				midlet.solvedCount++;
				midlet.totalScore += midlet.puzzles[i][3];
			}
		}
	}
	
	private String[] buildMenu(int state) {
		if(state == LEVEL_SELECTION_STATE) {
			return new String[]{strings[23], strings[24]};
			
		} else if(state == MENU_STATE) {
			if(GameMIDlet.hasSavedGame("sudoku")){				
				if(NetworkRequest.onlineEnabled) {
					return new String[]{strings[0], strings[1], strings[2], strings[21], strings[3]};
				} else {
					return new String[]{strings[0], strings[1], strings[2], strings[3]};
				} 
			} else {
				if(NetworkRequest.onlineEnabled) {
					return new String[]{strings[0], strings[2], strings[21], strings[3]};
				} else {
					return new String[]{strings[0], strings[2], strings[3]};
				}
			}
			
		} else if(state == INFO_MENU_STATE) {
			return new String[]{strings[29], strings[30]};
			
		} else if(state == RANKING_STATE) {
			if(midlet.totalScore == midlet.uploadedScore) {
				return new String[]{strings[41], strings[42]};
			} else {
				return new String[]{strings[41], strings[42], strings[44]};
			}
			
		} else if(state == OPTIONS_STATE) {
			return new String[]{strings[15], strings[16], strings[17], strings[20], strings[22]};
			
		} 
		return null;
	}	
	
	public int musicId = 0;
	
	private void keepAlive() {
				
		if(System.currentTimeMillis() - lastRefreshTime > 65000) {
			SoundManager.getInstance().play(musicId);
			lastRefreshTime = System.currentTimeMillis();
		}
	}
	
	private void updateAnimation() {
		if(GameMIDlet.musicEnabled) {
			keepAlive();
		}
		
		if(state == LEVEL_SELECTION_STATE || state == LEVEL_DETAILS_STATE || state == STATS_STATE) {					
			animTick += 100;
			
			if(animTick>>10 > 3) {
				animTick = 0;
			}
		}
		if (state == SET_USERNAME_STATE) 
		{
			cursorTick += 100;
		}
	}
	
	public final void onKeyPressed(int key) {textInput.keyPressed(key);}
	
	public final void onKeyReleased(int key) {textInput.keyReleased(key);}
	/*
	 * Ciclo principal de la pantalla, corre mientras running sea true
	 */
	public final void loop() {
		running = true;				
		long currentTime = System.currentTimeMillis();
		
		if(GameMIDlet.musicEnabled) {
			SoundManager.getInstance().play(musicId);
		}
				
		while (running) {
			currentTime = System.currentTimeMillis();
			long deltaTime = currentTime - lastFrameTime;
			long timeGap = deltaTime - tickAccumulator;			
			
			if(timeGap > 150) {				
				lastFrameTime += (timeGap - 150);
				deltaTime -= (timeGap - 150);
			} 
			handleKeys();
			
			for(;tickAccumulator < deltaTime && running;tickAccumulator+=50) {
				updateAnimation();
			}
		
			repaint();

			Screen.display.serviceRepaints();	
				
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}		
		repaint();
		Screen.display.serviceRepaints();
	}

	private void paintScores(Graphics g) {
		textRenderer.drawString(g, midlet.onlineTexts[4], 120, 80-textRenderer.height-2, Graphics.HCENTER|Graphics.TOP);		
		int cursorY = 81;
		int rows = rowCount;
		
		if(playerRank > 5) {
			rows=rowCount-1;
		}
				
		int charWidth = textRenderer.stringWidth("A".toCharArray());		
		int cellWidth = 3;
		
		if(playerRank > 999) {
			cellWidth = String.valueOf(playerRank).length();
		}
		
		fillPanel(g, 15, 81, 200, 228, MODAL_BACKGROUND_COLOR);					
		g.setColor(BUTTON_FRAME_COLOR);
		g.drawRect(14, 80, 200-1, 228+1);
		
		g.setClip(15, 81, 200, 228);
		
		for(int row = 0; row < rows; row++) {
			int rowColor = row%2 != 0?DIALOG_BACKGROUND_COLOR:0x866728;
			
			if(row+1 == playerRank) {
				rowColor = BUTTON_FRAME_COLOR;
			}
			Utils.drawBox(g,16,cursorY-scrollY,cellWidth*charWidth+6,(textRenderer.height+textRenderer.spacing)<<1,rowColor,2);
			Utils.drawBox(g,18+(cellWidth*charWidth+6),cursorY-scrollY,240-(cellWidth*charWidth+6)-32-10,(textRenderer.height+textRenderer.spacing)<<1,rowColor,2);
			
			textRenderer.drawString(g,new StringBuffer().append("").append((row+1)).toString(),16+((cellWidth*charWidth+6)>>1),cursorY-scrollY+3,Graphics.HCENTER|Graphics.TOP);
			textRenderer.drawString(g,rightLabels[row],16+(cellWidth+1)*charWidth+3,cursorY-scrollY+3,Graphics.LEFT|Graphics.TOP);
				
			cursorY += (textRenderer.height+textRenderer.spacing);
			textRenderer.drawString(g,leftLabels[row],16+3+((cellWidth*charWidth)>>1),cursorY-scrollY,Graphics.HCENTER|Graphics.TOP);
			
			String scoreText = String.valueOf(scores[row]);
			
			textRenderer.drawString(g,scoreText,200,cursorY-scrollY,Graphics.RIGHT|Graphics.TOP);
			cursorY += (textRenderer.height + textRenderer.spacing+2);
		}
		
		if(playerRank > 5 || playerRank == 0) {
			textRenderer.drawString(g, "...", 120, cursorY-scrollY, Graphics.HCENTER|Graphics.TOP);
			cursorY += (textRenderer.height+textRenderer.spacing);
			
			Utils.drawBox(g,16,cursorY-scrollY,cellWidth*charWidth+6,(textRenderer.height+textRenderer.spacing)<<1,BUTTON_FRAME_COLOR,2);
			Utils.drawBox(g,18+(cellWidth*charWidth+6),cursorY-scrollY,240-(cellWidth*charWidth+6)-32-10,(textRenderer.height+textRenderer.spacing)<<1,BUTTON_FRAME_COLOR,2);
			
			if(playerRank != 0) {
				textRenderer.drawString(g,new StringBuffer().append("").append(playerRank).toString(),16+((cellWidth*charWidth+6)>>1),cursorY-scrollY+3,Graphics.HCENTER|Graphics.TOP);			
			} else {		
				textRenderer.drawString(g,"-",16+((cellWidth*charWidth+6)>>1),cursorY-scrollY+3,Graphics.HCENTER|Graphics.TOP);
			}
			
			textRenderer.drawString(g,rightLabels[rows],16+(cellWidth+1)*charWidth+3,cursorY-scrollY+3,Graphics.LEFT|Graphics.TOP);
				
			cursorY += (textRenderer.height+textRenderer.spacing);
			textRenderer.drawString(g,leftLabels[rows],16+3+((cellWidth*charWidth)>>1),cursorY-scrollY,Graphics.HCENTER|Graphics.TOP);
			
			String scoreText = String.valueOf(scores[rows]);
			
			textRenderer.drawString(g,scoreText,200,cursorY-scrollY,Graphics.RIGHT|Graphics.TOP);						
		}
		g.setClip(0, 0, 240, 320);	
		if(scrollable) {			
			g.setColor(0);
			g.fillRect(228, 79, 7, scrollBarHeight + 2);
			
			g.setColor(0x866728);
			g.fillRect(229, 80, 5, scrollBarHeight);
			
			g.setClip(229, 80, 5, scrollBarHeight);
			g.setColor(BUTTON_FRAME_COLOR);
			g.fillRect(230, 81+(((scrollY)/(textRenderer.height+textRenderer.spacing))*scrollThumbHeight), 3, scrollThumbHeight);						
		}
		g.setClip(0, 0, 240, 320);
	}
	
	private void paintPuzzleInfo(Graphics g) {		
		int bgHeight = textRenderer.height<<3;
		int bgY = 320-bgHeight-iconImage.getHeight()-10;
		
		fillPanel(g, 20, bgY,200, bgHeight, MODAL_BACKGROUND_COLOR);
		g.setColor(BUTTON_FRAME_COLOR);		
		g.drawRect(20, bgY, 200, bgHeight);

		g.setClip(20-(animTick>>10)-10, bgY+((bgHeight-arrowBounds[0][3])>>1), arrowBounds[0][2], arrowBounds[0][3]);
		g.drawImage(arrowImage, 20-(animTick>>10)-10-arrowBounds[0][0], bgY+((bgHeight-arrowBounds[0][3])>>1)-arrowBounds[0][1], Graphics.LEFT|Graphics.TOP);

		g.setClip(20+(animTick>>10)+200+3, bgY+((bgHeight-arrowBounds[0][3])>>1), arrowBounds[1][2], arrowBounds[1][3]);
		g.drawImage(arrowImage, 20+(animTick>>10)+200+3-arrowBounds[1][0], bgY+((bgHeight-arrowBounds[0][3])>>1)-arrowBounds[1][1], Graphics.LEFT|Graphics.TOP);

		g.setClip(0, 0, 240, 320);
		textRenderer.drawString(g,new StringBuffer().append("").append(strings[5]).append(" ").append(puzzleIndex+1).toString(),120,bgY+(textRenderer.height>>1),Graphics.HCENTER|Graphics.TOP);
		
		int y = bgY+(textRenderer.height<<1);
		textRenderer.drawString(g, strings[6+midlet.puzzles[puzzleIndex][0]], 120, y+(textRenderer.height),Graphics.HCENTER|Graphics.TOP);		
		
		String state = "";
		if(midlet.puzzles[puzzleIndex][1] == 0) {
			state = strings[13];
		} else if(midlet.puzzles[puzzleIndex][1] == 1) {
			state = strings[12];
		} else if(midlet.puzzles[puzzleIndex][1] == 2) {
			state = strings[14];
		}
		
		textRenderer.drawString(g,state,120,y+(textRenderer.height<<1),Graphics.HCENTER|Graphics.TOP);
		
		if(midlet.puzzles[puzzleIndex][1] == 1) {
			String time = TimeFormat.format(midlet.puzzles[puzzleIndex][2],false);
			textRenderer.drawString(g,time,120,y+textRenderer.height*3,Graphics.HCENTER|Graphics.TOP);
			textRenderer.drawString(g,new StringBuffer().append(strings[11]).append(" ").append(midlet.puzzles[puzzleIndex][3]).toString(),120,y+textRenderer.height*4,Graphics.HCENTER|Graphics.TOP);						
		}
		
		y = y-20-textRenderer.height*6;
		
		fillPanel(g, 10,y,220,textRenderer.height*6,MODAL_BACKGROUND_COLOR);
		g.setColor(BUTTON_FRAME_COLOR);
		g.drawRect(10, y, 220, textRenderer.height*6);
		
		y += (textRenderer.height>>1);
		
		textRenderer.drawString(g,strings[36], 120, y, Graphics.HCENTER|Graphics.TOP);		
		textRenderer.drawString(g,new StringBuffer().append(strings[37]).append(" ").append(midlet.gamesPlayed).toString(), 120, y+textRenderer.height+(textRenderer.height>>1), Graphics.HCENTER|Graphics.TOP);
		textRenderer.drawString(g,new StringBuffer().append(strings[38]).append(" ").append(midlet.solvedCount).append("/20").toString(), 120, y+(textRenderer.height<<1)+(textRenderer.height>>1), Graphics.HCENTER|Graphics.TOP);
		textRenderer.drawString(g,new StringBuffer().append(strings[39]).append(" ").append(midlet.totalScore).toString(), 120, y+textRenderer.height*3+(textRenderer.height>>1), Graphics.HCENTER|Graphics.TOP);
		
		g.setClip(0, 0, 240, 320);
	}
	
	private void paintNameEntry(Graphics g) 
	{	
		int baseY = (320-((textRenderer.height+textRenderer.spacing)<<2))>>1;
		paintHighlight(g, buttonFocus==1?(baseY+((textRenderer.height+textRenderer.spacing+1)<<1)):baseY, 0);
		
		textRenderer.drawString(g, midlet.onlineTexts[5], 15, baseY, Graphics.LEFT|Graphics.TOP);
		
		if(typing) 
		{
			g.setColor(16504980); 
		} else {
			g.setColor(16764006);
		}
		
		g.fillRect(8,baseY+(textRenderer.height+textRenderer.spacing),224,textRenderer.height+2);
		
		if(typing) 
		{
			textRenderer.drawString(g, textInput.text.toString(), 120, baseY + (textRenderer.height+textRenderer.spacing+1), Graphics.LEFT|Graphics.TOP);

			g.setColor(0);
			if (((cursorTick >> 10) % 2) == 0) 
			{
				g.fillRect(121+textRenderer.stringWidth(textInput.text.toString().toCharArray()),baseY+(textRenderer.height+textRenderer.spacing+1),2,textRenderer.height);
			}
		} else 
		{
			textRenderer.drawString(g, playerName,120,baseY+(textRenderer.height+textRenderer.spacing+1),Graphics.HCENTER|Graphics.TOP);
		}
		
		textRenderer.drawString(g, strings[45], 15, baseY+((textRenderer.height+textRenderer.spacing+1)<<1), Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, 240, 320);	
	}
	
	private void paintLevelSelect(Graphics g) {
		paintSelectedItem(g);
		
		int y = ((320-textRenderer.height)>>1)-25+textRenderer.height+15;
		paintDialog(g, menuX, y, 25+selected, scrollOffset);
	}
	
	private void paintSelectedItem(Graphics g) {
				
		int y = ((320-textRenderer.height)>>1)-25;
		
		fillPanel(g, 4, y-1, 231, 3+textRenderer.height, MODAL_BACKGROUND_COLOR);
		textRenderer.drawString(g,menuItems[selected], 120, y, Graphics.HCENTER|Graphics.TOP);

		g.setClip(120-((textRenderer.stringWidth(menuItems[selected].toCharArray())>>1))-3-(animTick>>10)-arrowBounds[0][2], y-1+((3+textRenderer.height-arrowBounds[0][3])>>1), arrowBounds[0][2], arrowBounds[0][3]);
		g.drawImage(arrowImage, 120-((textRenderer.stringWidth(menuItems[selected].toCharArray())>>1))-arrowBounds[0][2]-3-(animTick>>10)-arrowBounds[0][0], y-1+((3+textRenderer.height-arrowBounds[0][3])>>1)-arrowBounds[0][1], Graphics.LEFT|Graphics.TOP);

		g.setClip(120+3+(animTick>>10)+(textRenderer.stringWidth(menuItems[selected].toCharArray())>>1), y-1+((3+textRenderer.height-arrowBounds[0][3])>>1), arrowBounds[1][2], arrowBounds[1][3]);
		g.drawImage(arrowImage, (120+3)+(animTick>>10)+(textRenderer.stringWidth(menuItems[selected].toCharArray())>>1)-arrowBounds[1][0], y-1+((3+textRenderer.height-arrowBounds[0][3])>>1)-arrowBounds[1][1], Graphics.LEFT|Graphics.TOP);
		
		g.setClip(0, 0, 240, 320);
	}

	private void paintGame(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int y = (310-textRenderer.height*6)-50;
		
		textRenderer.drawString(g,new StringBuffer().append(this.strings[4]).append(" ").append(this.strings[5]).toString(), 120, y-textRenderer.height-6, Graphics.HCENTER|Graphics.TOP);						
		g.setClip(0, 0, 240, 320);
		g.setColor(DIALOG_BACKGROUND_COLOR);
		g.fillRect(60, y, 120, textRenderer.height*6+20);
		g.setColor(0x866728);
		g.fillRect(60+2, y+2, 116, (textRenderer.height>>1)+textRenderer.height-2);
		midlet.drawFrame(g, 60, y, 120, textRenderer.height*6+20, false);				
		
		textRenderer.drawString(g, String.valueOf(puzzleIndex+1), 120, y+(textRenderer.height>>1)-1,Graphics.HCENTER|Graphics.TOP);						
		textRenderer.drawString(g, this.strings[6+midlet.puzzles[puzzleIndex][0]], 120, y+10+(textRenderer.height>>1)+textRenderer.height, Graphics.HCENTER|Graphics.TOP);						
		g.setClip(0, 0, 240, 320);
		
		String state = "";
		if(midlet.puzzles[puzzleIndex][1] == 0) {
			state = this.strings[13];
		} else if(midlet.puzzles[puzzleIndex][1] == 1) {
			state = this.strings[12];
		} else if(midlet.puzzles[puzzleIndex][1] == 2) {
			state = this.strings[14];
		}
		textRenderer.drawString(g, state, 120, y+10+(textRenderer.height>>1)+(textRenderer.height<<1), Graphics.HCENTER|Graphics.TOP);						
		g.setClip(0, 0, 240, 320);
		if(midlet.puzzles[puzzleIndex][1] > 0) {
			String time = TimeFormat.format(midlet.puzzles[puzzleIndex][2],false);
			textRenderer.drawString(g, time, 120, y+10+(textRenderer.height>>1)+textRenderer.height*3, Graphics.HCENTER|Graphics.TOP);
			textRenderer.drawString(g, new StringBuffer().append(this.strings[11]).append(" ").append(midlet.puzzles[puzzleIndex][3]).toString(), 120, y+10+(textRenderer.height>>1)+textRenderer.height*4, Graphics.HCENTER|Graphics.TOP);						
			g.setClip(0, 0, 240, 320);
		}
				
		g.setClip(60-(animTick>>10)-11, y+(((textRenderer.height*6)+15-arrowBounds[0][3])>>1), arrowBounds[0][2], arrowBounds[0][3]);
		g.drawImage(arrowImage, 60-(animTick>>10)-11-arrowBounds[0][0], y+(((textRenderer.height*6)+15-arrowBounds[0][3])>>1)-arrowBounds[0][1], Graphics.LEFT|Graphics.TOP);

		g.setClip(60+(animTick>>10)+120+2, y+(((textRenderer.height*6)+15-arrowBounds[1][3])>>1), arrowBounds[1][2], arrowBounds[1][3]);
		g.drawImage(arrowImage, 60+(animTick>>10)+120+2-arrowBounds[1][0], -arrowBounds[1][1]+y+(((textRenderer.height*6)+15-arrowBounds[0][3])>>1), Graphics.LEFT|Graphics.TOP);
		
		g.setClip(0, 0, 240, 320);		
	}
	
	private void paintMenu(Graphics g) {
		int baseY = ((320 - textRenderer.height*menuItems.length)>>1)-2;
		
		g.setColor(0x866728);
		g.fillRect(4+0,baseY-1+((textRenderer.height+9)*selected),240-4-5,3+textRenderer.height);
		
		for(int i = 0; i < menuItems.length; i++) {
			if(i != selected) {
				fillPanel(g, 4, baseY-1+((textRenderer.height+9)*i), 231, 3+textRenderer.height, MODAL_BACKGROUND_COLOR);
			}
			
			if(state != OPTIONS_STATE) {
				textRenderer.drawString(g, menuItems[i], 120, baseY+((textRenderer.height+9)*i), Graphics.HCENTER|Graphics.TOP);
			} else {
				String checkBox = " ";
				
				if(menuItems[i].equals(strings[15])) {
					checkBox += GameMIDlet.effectsEnabled?strings[18]:strings[19];
				} else if(menuItems[i].equals(strings[17])) {
					checkBox += GameMIDlet.musicEnabled?strings[18]:strings[19];
				}				
				
				textRenderer.drawString(g, new StringBuffer().append(menuItems[i]).append(checkBox).toString(), 120, baseY+((textRenderer.height+9)*i), Graphics.HCENTER|Graphics.TOP);
			}
			g.setClip(0, 0, 240, 320);
		}
	}
	
	private void paintHighlight(Graphics g, int initY,int index) {
		
		int limit = (240/midlet.highlightImage.getWidth())+1;
		for(int i=0;i<limit-1;i++) {
			g.drawImage(midlet.highlightImage, 4+(i*midlet.highlightImage.getWidth()), initY-1+((textRenderer.height+9)*index)+((textRenderer.height+4-midlet.highlightImage.getHeight())>>1), Graphics.LEFT|Graphics.TOP);
		}
		g.drawImage(midlet.highlightEdgeImage, 4, initY-1+((textRenderer.height+9)*index)+((textRenderer.height+4-midlet.highlightImage.getHeight())>>1)-2, Graphics.LEFT|Graphics.TOP);
		g.drawImage(midlet.highlightEdgeImage, 236, initY-1+((textRenderer.height+9)*index)+((textRenderer.height+4-midlet.highlightImage.getHeight())>>1)-2, Graphics.RIGHT|Graphics.TOP);
	}
	
	private void uploadScore() 
	{		
		try 
		{
			boolean leave = false;
			
			while(!leave) 
			{
				NetworkRequest worker = new NetworkRequest(midlet);
				final Thread thread = new Thread(worker);
				
				worker.requestType = 2;
				worker.requestData = new ByteArrayOutputStream();
				worker.requestData.write(playerName.getBytes());
				
				thread.start();
				
				MessageBox.showAndJoin(midlet.onlineTexts[6], textRenderer, DIALOG_BACKGROUND_COLOR, thread);
				
				try {
				if(worker.status == 0) {
					midlet.userName = playerName;
					midlet.saveSettings();
					
					if(midlet.totalScore > midlet.uploadedScore) {								
						int response = MessageBox.show(midlet.onlineTexts[3],textRenderer,DIALOG_BACKGROUND_COLOR,1,iconImage,null);
						
						if(response == 1) {
							if(worker.input != null) {
								worker.input.close();
							}
							worker.connection.close();
							worker = null;
							System.gc();
							syncScore();
							
						} else {
							state = RANKING_STATE;
							menuItems = buildMenu(state);
						}									
					} else {  
						state = RANKING_STATE;
						menuItems = buildMenu(state);
					}
					
					leave = true;
				} else {
					leave = handleResponse(worker);
				}				
				} finally {
				if(worker != null) {
					if(worker.input != null) 
					{
						worker.input.close();
					}
					if(worker.connection != null) 
					{
						worker.connection.close();
					}
				}
				}
				
				System.gc();
			}
		} catch (Exception e) {
			MessageBox.show("-6: " + midlet.onlineTexts[7], textRenderer,DIALOG_BACKGROUND_COLOR,0,iconImage,null);			
		}		
	}

	private void syncScore() 
	{		
		DataOutputStream out;
		try 
		{
			boolean leave = false;
			
			while(!leave) 
			{
				NetworkRequest worker = new NetworkRequest(midlet);
				final Thread thread = new Thread(worker);
				
				worker.requestType = 0;
				worker.requestData = new ByteArrayOutputStream();
				out = new DataOutputStream(worker.requestData);
				
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(2); 				
				out.writeInt(midlet.totalScore); 
				
				out.writeByte(0);
				out.writeByte(2);					
				out.writeByte(2); 				
				out.writeInt(midlet.scoreLevel); 
				
				out.writeByte(0);
				out.writeByte(3);
				out.writeByte(3);				
				out.writeLong(midlet.scoreTime);
				
				thread.start();
				
				MessageBox.showAndJoin(midlet.onlineTexts[6], textRenderer, DIALOG_BACKGROUND_COLOR, thread);
				
				out.close();
				
				try {
				if(worker.status == 0) {
					midlet.uploadedScore = midlet.totalScore;
					midlet.uploadedScoreTime = midlet.scoreTime;
					midlet.uploadedScoreLevel = midlet.scoreLevel;
					midlet.saveRecords();
					
					DataInputStream in = new DataInputStream(worker.input);
					
					if(worker.status == 0) {
						readScores(in, worker);
					} else {
						handleResponse(worker);
					}
					
					leave = true;
				} else {
					leave = handleResponse(worker);
				}				
				} finally {
				if(worker.input != null) {
					worker.input.close();
				}
				if(worker.connection != null) {
					worker.connection.close();
				}
				}
				System.gc();
			}
		} catch (Exception e) {
			MessageBox.show("-6: " + midlet.onlineTexts[7], textRenderer,DIALOG_BACKGROUND_COLOR,0,iconImage,null);
			state = MENU_STATE;
			menuItems = buildMenu(state);
		}		
	}

	private void fetchScores() 
	{		
		DataOutputStream out;
		try 
		{
			boolean leave = false;
			
			while(!leave) 
			{				
				NetworkRequest worker = new NetworkRequest(midlet);
				final Thread downloader = new Thread(worker);
				worker.requestType = 1;
				worker.requestData = new ByteArrayOutputStream();
				out = new DataOutputStream(worker.requestData);

				out.writeByte(13);
				out.writeByte(4);

				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(2);

				out.writeByte(0);
				out.writeByte(3);

				downloader.start();

				MessageBox.showAndJoin(midlet.onlineTexts[6], textRenderer, DIALOG_BACKGROUND_COLOR, downloader);

				out.close();

				try {
				if(worker.status == 0) {
					DataInputStream in = new DataInputStream(worker.input);

					if(worker.status == 0) {
						readScores(in, worker);
					} else {
						handleResponse(worker);
					}

					leave = true;
				} else {
					leave = handleResponse(worker);
				}				
				} finally {
				if(worker.input != null) {
					worker.input.close();
				}

				if(worker.connection != null) {
					worker.connection.close();
				}
				}

				System.gc();
			}
		} catch (Exception e) {
			MessageBox.show("-6: " + midlet.onlineTexts[7], textRenderer,DIALOG_BACKGROUND_COLOR,0,iconImage,null);			
			state = MENU_STATE;
			menuItems = buildMenu(state);
		}		
	}

	public int playerRank = 0, rowStatus[];
	public String leftLabels[], rightLabels[];
	public int scores[];
	public long scoreTimes[];
	
	private void readScores(DataInputStream in, NetworkRequest worker) throws Exception 
	{		
		scrollY = 0;
		scrollable = false;
		
		playerRank = in.readInt();
		
		rowCount = in.readByte();
		
		if(playerRank > 0) {
			leftLabels = new String[rowCount];
			rightLabels = new String[rowCount];

			scores = new int[rowCount];
			scoreTimes = new long[rowCount];
			rowStatus = new int[rowCount];
		} else {
			leftLabels = new String[rowCount+1];
			rightLabels = new String[rowCount+1];

			scores = new int[rowCount+1];
			scoreTimes = new long[rowCount+1];
			rowStatus = new int[rowCount+1];
		}
		
		for(int i = 0; i < rowCount; i++) 
		{
			leftLabels[i] = NetworkRequest.readString(worker.input).toUpperCase();
			rightLabels[i] = NetworkRequest.readString(worker.input).toUpperCase();
			scores[i] = in.readInt();
			rowStatus[i] = in.readInt();
			scoreTimes[i] = in.readLong();
		}
		
		if(playerRank == 0) {
			leftLabels[rowCount] = "";
			rightLabels[rowCount] = midlet.userName.toUpperCase();
			scores[rowCount] = 0;
			rowStatus[rowCount] = 0;
			scoreTimes[rowCount] = 0;		
		}
		
		if(playerRank <= 5 && playerRank != 0) {
			contentHeight = (rowCount+1)*((textRenderer.height+textRenderer.spacing<<1)+2);
			contentHeight += 2;
		} else {
			contentHeight = (rowCount+1)*((textRenderer.height+textRenderer.spacing<<1)+2);
			contentHeight += 2;
			contentHeight += textRenderer.height+textRenderer.spacing<<1;
		}
		
		if(contentHeight > 220) {
			scrollable = true;
		}
		
		if(scrollable) {
			visibleRows = (220-textRenderer.height-textRenderer.spacing)/(textRenderer.height+textRenderer.spacing);
			
			int rows = contentHeight/(textRenderer.height+textRenderer.spacing);
			scrollBarHeight = 220;
			scrollThumbHeight = (scrollBarHeight/(rows-visibleRows));
		}
		
		state = HIGH_SCORES_STATE;
	}
	
	private String promptName() 
	{
		String username = "";
		try {
			boolean leave = false;
			while(!leave) 
			{	
				NetworkRequest worker = new NetworkRequest(midlet);
				final Thread thread = new Thread(worker);
				worker.requestType = 3;			
				worker.requestData = new ByteArrayOutputStream();
				thread.start();
				
				MessageBox.showAndJoin(midlet.onlineTexts[8], textRenderer, DIALOG_BACKGROUND_COLOR, thread);
				
				try {
				if(worker.status == 0) {
					username = "";
					leave = true;
				} else {
					leave = handleResponse(worker);
					
					if(midlet.userName.equals("")) {
						username = null;
					} else {
						username = midlet.userName;
					}
				}				
				} finally {
				if(worker.input != null) 
				{
					worker.input.close();
				}
				if(worker.connection != null) 
				{
					worker.connection.close();
				}
				}
				
				System.gc();
			}
			return username;
		} catch (Exception e) {
			MessageBox.show("-6: " + midlet.onlineTexts[7], textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);			
		}
		return null;
	}
	
	private boolean handleResponse(NetworkRequest worker) throws Exception 
	{
		boolean leave = false;
		
		switch(worker.status) 
		{		
		case 1: {	
			MessageBox.show(midlet.onlineTexts[9], textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);
			state = MENU_STATE;
			menuItems = buildMenu(state);
			leave = true;
			break;
		}
		case 2: {	
			MessageBox.show(midlet.onlineTexts[10], textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);
			leave = true;
			break;
		}
		case 3: {				
			String newUsername = NetworkRequest.readString(worker.input).toUpperCase();
			int response = MessageBox.show(new StringBuffer().append(midlet.onlineTexts[11]).append(" ").append(newUsername).toString(), textRenderer, DIALOG_BACKGROUND_COLOR, 1, iconImage, null);
			if(response == 2) {	
				leave = true;
			} else {
				playerName = newUsername;
			}
			break;
		}
		case 4: {	
			String renamedUsername = NetworkRequest.readString(worker.input).toUpperCase();
			MessageBox.show(new StringBuffer().append(midlet.onlineTexts[13]).append(" ").append(renamedUsername.toUpperCase()).toString(), textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);
			midlet.userName = renamedUsername;
			midlet.saveSettings();
			state = RANKING_STATE;
			menuItems = buildMenu(state);
			leave = true;
			break;
		}
		case 5: {	
			MessageBox.show(midlet.onlineTexts[12], textRenderer, DIALOG_BACKGROUND_COLOR, 0, iconImage, null);
			playerName = "";
			state = MENU_STATE;
			menuItems = buildMenu(state);
			leave = true;
			break;
		}		
		case 7: {
			int option = MessageBox.show(midlet.onlineTexts[1], textRenderer, DIALOG_BACKGROUND_COLOR, 1, iconImage, null);
			if(option == 1) {
				midlet.userName = "";
				midlet.saveSettings();
				
				state = SET_USERNAME_STATE;
				buttonFocus = 0;
				typing = true;
				
				textInput.setTextMode(true);
				textInput.text.append(midlet.userName);
			} else {
				playerName = "";
				midlet.userName = "";
				midlet.saveSettings();
				
				state = MENU_STATE;
				menuItems = buildMenu(state);
			}
			leave = true;
			break;
		}
		default: {
			int option = MessageBox.show(new StringBuffer().append(midlet.onlineTexts[7]).append(". ").append(midlet.onlineTexts[14]).toString(), textRenderer, DIALOG_BACKGROUND_COLOR, 1, iconImage, null);
			if(option == 2) {	
				playerName = "";
				state = MENU_STATE;
				menuItems = buildMenu(state);
				leave = true;
			}
			break;
		}
		case 6: {
			int read = (byte)worker.input.read();
			int option = MessageBox.show(new StringBuffer().append(read).append(": ").append(midlet.onlineTexts[7]).append(". ").append(midlet.onlineTexts[14]).toString(), textRenderer, DIALOG_BACKGROUND_COLOR, 1, iconImage, null);
			if(option == 2) {	
				playerName = "";
				state = MENU_STATE;
				menuItems = buildMenu(state);
				leave = true;
			}
			break;
		}		
		}
		return leave;
	}
	
	/*
	 * Rellena un rectangulo con color ARGB (permite transparencia)
	 */
	private static void fillPanel(Graphics g,int x, int y, int width, int height, int argb) {
		DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{x, x + width, x + width, x}, 0, new int[]{y, y, y + height, y + height}, 0, 4, argb);
		g.setClip(0, 0, 240, 320);
	}
	
	private void paintFrame(Graphics g) {
		
		midlet.drawFrame(g,0,0,240,320,true);
		
		if(
				state != LICENSE_STATE &&
				state != CREDITS_STATE &&
				state != HIGH_SCORES_STATE &&
				state != ABOUT_STATE &&
				state != STATS_STATE
		) {
			g.setClip(4,320-iconImage.getHeight()-4,iconImage.getWidth()>>1,iconImage.getHeight());
			g.drawImage(iconImage, 4,320-iconImage.getHeight()-4, Graphics.LEFT|Graphics.TOP);			
		}
		
		if(state != MENU_STATE && state != SET_USERNAME_STATE) 
		{
			g.setClip(240-(iconImage.getWidth()>>1)-4,320-iconImage.getHeight()-4,iconImage.getWidth()>>1,iconImage.getHeight());
			g.drawImage(iconImage, 240-iconImage.getWidth()-4,320-iconImage.getHeight()-4, Graphics.LEFT|Graphics.TOP);			
		}		
		
		if (state == SET_USERNAME_STATE) 
		{
			if(typing) 
			{
				g.setClip(0, 0, 240, 320);
				textRenderer.drawChar(g, 'C', 240-textRenderer.stringWidth("C".toCharArray())-4-2, 320-textRenderer.height);
			} else 
			{
				g.setClip(240-(iconImage.getWidth()>>1)-4,320-iconImage.getHeight()-4,iconImage.getWidth()>>1,iconImage.getHeight());
				g.drawImage(iconImage, 240-iconImage.getWidth()-4+1,320-iconImage.getHeight()-4, Graphics.LEFT|Graphics.TOP);
			}
		}
		
		g.setClip(0, 0, 240, 320);
	}

	public final void paint(Graphics g) {
		Screen.fillBackground(g, 0);		
		
		g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);		
		
		switch(state) {
		case MENU_STATE:
		case OPTIONS_STATE:
		case INFO_MENU_STATE:
		case RANKING_STATE: {
			paintMenu(g);
			break;
		}
		case LEVEL_DETAILS_STATE: {
			paintGame(g);
			break;
		}
		case LEVEL_SELECTION_STATE: {
			paintLevelSelect(g);
			break;
		}
		case LICENSE_STATE: {
			paintDialog(g, menuX, 80, 31, scrollOffset);
			break;
		}
		case CREDITS_STATE: {
			paintDialog(g, menuX, 80, 32, scrollOffset);
			break;
		}
		case ABOUT_STATE: {
			paintDialog(g, menuX, 80, 34, scrollOffset);
			break;
		}
		case STATS_STATE: {
			paintPuzzleInfo(g);
			break;
		}
		case SET_USERNAME_STATE: {
			paintNameEntry(g);
			break;
		}
		case HIGH_SCORES_STATE: {
			paintScores(g);
			break;
		}
		case INFO_DIALOG_STATE: {
			paintDialog(g, menuX, 80, 100, scrollOffset);
			break;
		}
		}		
		paintFrame(g);
	}
}
