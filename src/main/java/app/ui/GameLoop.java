package app.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * <p>
 * Aplica una superficie y una lógica de juego en el bucle que pide MIDP.
 * <p>
 * Usa las clases <code>Timer</code> y <code>TimerTask</code>
 * Garantiza que solo se ejecuta un ciclo simultáneamente usando un semáforo.
 * <p>
 * @see EventDispatcher
*/
public class GameLoop extends TimerTask {

    /***
     * Atributos
     **/

    /** Aplicación MIDP **/
    private MIDlet midlet = null;
    
    /** Referencia al lienzo **/    
    protected static GameScreen canvas = null;
    
    /** Objeto planificador **/
    private Timer timer = null;    

    /** Período de tiempo en milisegundos **/
    private long period = 1;
        
    /** Para contar el número de frames calculados y pintar los fps (frames por segundo). **/
    private long frameCount = 0;
    
    /** Para conectar con el motor **/
    private EventDispatcher listener = null;

    /** 
     * <p>Referencia a un singleton para acceder
     * desde las subclases de usuario
     * @see #getInstance()
    **/    
    private static GameLoop instance = null;

    /** 
     * <p> Teclas pulsadas
    **/
    private static boolean keyStates[] = new boolean[64];

    /**
     * <p> Indica si el dispositivo dispone de control
    **/    
    private static boolean deviceControl = false;
    
    /**
     * <p> Permite desactivar el uso del control sobre el dispositivo
     * @see #isDeviceControlReady()
    **/    
    private static boolean deviceControlEnabled = true;

    /**
     * <p> Indica si el motor está pausado
    **/    
    private boolean paused = false;
    
    /**
     * <p> Indica si el ciclo está ejecutando el método <code>run()</code>.
    **/    
    private boolean running = false;
    
    /** 
     * <p> Permite desincronizar los eventos de las teclas (comando onKey()) del los ticks del motor (ciclo run())
     * <p> Consiste en implementar una cola cíclica de teclas pulsadas.
    **/        
    public static boolean keyBuffering = false;

    // cola de teclas pulsadas (esperando el evento en run())
    private int[] keyBuffer = new int[10];
    /**
     * A read index equal to the write index means the queue is empty. Both indexes wrap at the
     * array length, 10, so a queue holds nine keys and drops those that come while it is full.
     */
    private int queueReadIndex = 0;
    private int queueWriteIndex = 0;
    
    // cola de teclas liberadas (esperando el evento en run())
    private int[] releaseQueue = new int[10];
    private int releaseReadIndex = 0;
    private int releaseWriteIndex = 0;  
    
    /** 
     * Último instante de tiempo en el que se ejecutó un ciclo o se procesó una tecla.
     * 
     * @see #handleKeyPress(int)
     * @see #run()
     */    
    public static long lastInputTime = 0;
    
    /**
     * <p> Estadio de la cadena de teclas para desbloquear el cheat.
     * @see #processKeyDown(int)
     * @see #cheatUnlocked
    **/    
    private int starSequence = 0;
    
    /**
     * <p> Indica si se han pulsado las teclas para habilitar el cheat
     * @see #processKeyDown(int)
     * @see EventDispatcher#handleKey(int)
    **/    
    public static boolean cheatUnlocked = false;

    /** 
     * <p> Pide al ciclo que reanude el juego.
    **/    
    boolean resumeRequested = false;
    
    /** 
     * <p> Pide al ciclo que pause el juego.
    **/    
    boolean pauseRequested = false;


    /**
     * <p> Obtiene la instancia singleton
     * <p> Para las clases derivadas.
     * @see #instance
    **/    
    public static GameLoop getInstance() {
        return instance;
    }

    /**
     * <p> Obtiene el lienzo
     * @return instancia del lienzo
    **/    
    public static GameScreen getCanvas() {
        return canvas;
    }

    /**
     * <p> Obtiene el estado de una tecla
     * @see #processKeyDown(int)
    **/    
    public static boolean isKeyHeld(int keyCode) {
        // keyCode must be 0..63, because there is no range check here.
        return keyStates[keyCode];
    }
    
    /**
     * <p> Indica si el control del dispositivo es utilizable
    **/
    public static boolean isDeviceControlReady() {
        return deviceControlEnabled && deviceControl; 
    }
    
    /**
     * <p> Activa o desactiva el control sobre el dispositivo
    **/    
    public static void setDeviceControlEnabled(boolean enabled) {
        deviceControlEnabled = enabled;
    }

    /**
     * Crea un motor de juego
     * @param period período de ciclo en milisegundos
     * @param listener motor o lógica del juego
     * @param midlet clase que extiende MIDlet
    **/    
    public GameLoop(int period, EventDispatcher listener, MIDlet midlet) {
        this.period = period;
        this.listener = listener;
        this.midlet = midlet;
        // The last constructed loop becomes the instance getInstance() returns, and MenuController
        // reaches it that way.
        instance = this;
        // detecta si existe la API de control del dispositivo de Nokia
        deviceControl = false; 
        try {
            // Class.forName throws when the class is absent, and the catch leaves deviceControl
            // false.
            deviceControl = Class.forName("com.nokia.mid.ui.DeviceControl") != null;
        } catch (Exception e) {
            // no hay control del dispositivo
        }
    }
    
    /**
     * <p> Indica si el ciclo está ejecutando el método <code>run()</code>.
     * Se usa para evitar que el timer solape dos llamadas al método run()
    **/
    public boolean isRunning() {
        boolean b;
        // Locked because run() on the Timer thread and onKey() share this monitor.
        synchronized( this ) { 
            b = this.running;
        }
        return b;
    }
    
    /**
     * <p> Establece el estado de ejecución 
     * @param running indicador de ejecución
     * @see #isRunning()
     * @see #run()
    **/
    private void setRunning(boolean running) {
        synchronized( this ) {
            this.running = running;
        }
    }
    
    /**
     * <p> Ciclo del motor.
    **/
    public void run() {
        // A tick that finds running still set is skipped, not queued.
        if (isRunning()) {
            // el ciclo anterior sigue ejecutándose
            return;
        }
        // impide que el método run se ejecute si la anterior llamada todavía no ha concluido.
        setRunning(true);       
                
        // Holds the monitor that onKey() takes, so a key handled at once waits for the tick's
        // logic. The repaint below stays outside it, since serviceRepaints() waits for the thread
        // that brings the keys.
        synchronized (this) {
            // registra el instante del ciclo
            lastInputTime = System.currentTimeMillis();
        
            // Pause and resume requests each take a whole tick. Such a tick advances no game logic
            // and reads no queued keys.
            if (pauseRequested) {
                // congela el ciclo
                this.paused = true;
                // notifica al listener de la orden de pausa
                listener.onPause();
                // anula la orden de pausa
                pauseRequested = false;
            } else if (resumeRequested) {
                // descongela el ciclo
                this.paused = false;
                // anula el buffer de teclas
                for (int i = 0; i < keyStates.length; i++) {
                    // Without this, keys held before the pause would stay down after resume.
                    keyStates[i] = false;
                }
                // notifica al listener de la orden de reanudación
                listener.onResume();
                // anula la orden de reanudación
                resumeRequested = false;
            } else if (!this.paused) {
                frameCount++;
                // prepara las teclas pulsadas
                if (keyBuffering) {
                    // recoge y libera primero las teclas liberadas
                    if (releaseReadIndex != releaseWriteIndex) {                    
                        // At most one release and one press are taken per tick, release first.
                        // Further queued keys wait for later ticks.
                        releaseKey(releaseQueue[releaseReadIndex]);
                        // avanza la posición de lectura de la cola circular
                        releaseReadIndex++;
                        if (releaseReadIndex == releaseQueue.length) {
                            releaseReadIndex = 0;    
                        }
                    }
                    // recoge las teclas pulsadas
                    if (queueReadIndex != queueWriteIndex) {
                        processKeyDown(this.keyBuffer[queueReadIndex]);
                        queueReadIndex++;
                        if (queueReadIndex == keyBuffer.length) {
                            queueReadIndex = 0;  //circular  
                        }
                    }
                }
                // actualiza la lógica del juego
                if (listener.advance()) {
                    // abandona el ciclo
                    destroy();
                    // Returns before the code below, which uses canvas, now null after
                    // destroy().
                    return;
                }
                // repinta la zona de los fps cada 50 frames
                if (canvas.showFps && frameCount % 50 == 0) {
                    // This covers the bottom 10 pixels across the full width: on a 176x208 canvas
                    // that is Rect(0, 198, 176, 10). With a 50 ms period, 50 frames comes every
                    // 2.5 s.
                    canvas.dirtyRect.union(new Rect(0, canvas.getHeight() - 10, canvas.getWidth(), 10));
                    canvas.repaintDirty();
                }
            }
        
            // Runs on every tick, paused or not, before the dirty check.
            canvas.unlock();
        }
        
        // pinta los cambios
        if (!canvas.dirtyRect.isEmpty()) {
            canvas.repaintDirty();
            canvas.serviceRepaints();
        }
        
        // deja el cerrojo liberado al terminar el ciclo
        setRunning(false);
    }
    
    /**
     * <p> Inicia el motor del juego
    **/    
    public void start() {
        // Crea un lienzo
        canvas = new GameScreen(this);
        // crea el objeto timer
        timer = new Timer();
        // Lanza el ciclo de juego
        timer.scheduleAtFixedRate(this, 1, this.period);
        // muestra el lienzo
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    /**
     * <p> Lee las teclas pulsadas por el usuario
     * <p> Se realiza desde otro hilo (diferente a run())
     * @see #onKey(boolean, int)
    **/    
    private void handleKeyPress(int keyCode) {
        // Without buffering, the press is handled at once on the caller's thread, still under
        // onKey's lock, which run() holds for its logic. It is repainted without serviceRepaints.
        if (!keyBuffering) {
            // registra el instante de la pulsación
            lastInputTime = System.currentTimeMillis();
            // procesa la orden cuanto antes
            processKeyDown(keyCode);
            canvas.unlock();
            if (!canvas.dirtyRect.isEmpty()) {
                canvas.repaintDirty();
            }
        } else if ((queueWriteIndex + 1) % keyBuffer.length != queueReadIndex) {
            // encola la orden para que se ejecute en el ciclo de forma sincrona
            this.keyBuffer[queueWriteIndex] = keyCode;
            // avanza la posición de escritura de la cola circular
            queueWriteIndex++;
            if (queueWriteIndex == keyBuffer.length) {
                queueWriteIndex = 0;    
            }
        }
    }

    /**
     * <p> Procesa una tecla pulsada por el usuario
     * @see #handleKeyPress(int)
    **/    
    private void processKeyDown(int keyCode) {

        // se detiene al estar en pausa
        if (this.paused) {
            // While paused, a press is dropped entirely: no key state, no cheat step and no
            // listener call.
            return;
        };  
            
        // tecla pulsada
        if (keyCode >= 0 && keyCode < this.keyStates.length){
            keyStates[keyCode] = true;
        }
        
        // y la acción que proponga la plataforma
        int idx = canvas.getGameAction(keyCode);
        // Game actions share the array with raw codes, so action n and key code n set the same
        // slot. An action of 0 means none.
        if (idx > 0 && idx < keyStates.length) {
            keyStates[idx] = true;
        }
        
        // secuencia # 1 3 * para desbloquear el cheat
        switch (keyCode) {
            // The sequence is #, 1, 3, *. A # always restarts at step 1, and any other key resets
            // to 0.
            case Canvas.KEY_POUND:
                starSequence = 1; // primer paso completado
                break;
            case Canvas.KEY_NUM1:
                starSequence = (starSequence == 1) ? 2 : 0; // segundo paso completado
                break;
            case Canvas.KEY_NUM3:
                starSequence = (starSequence == 2) ? 3 : 0; // tercer paso completado
                break;
            case Canvas.KEY_STAR:
                if (starSequence == 3) {
                    // cheatUnlocked is never reset in this class.
                    cheatUnlocked = true; // se ha introducido correctamente la secuencia    
                } else {
                    starSequence = 0;
                }
                break;
            default:
                // borra el buffer si no ha completado la secuencia
                starSequence = 0;
                break;
        }
        
        // propaga el evento al listener
        listener.handleKey(keyCode);
    }
        
    /**
     * <p> Notifica la pulsación o liberación de una tecla.
     * @param keyDown indica si el evento está pulsación (o liberación)
     * @param keyCode código de tecla
    **/    
    public synchronized void onKey(boolean keyDown, int keyCode) {
        // Shares the monitor with isRunning() and setRunning().
        if (keyDown) {
            handleKeyPress(keyCode);
        } else {
            queueRelease(keyCode);
        }
    }

    /**
     * <p> Cola las teclas liberadas para su posterior tratamiento en el hilo del ciclo
     * @see #releaseKey(int)
    **/    
    private void queueRelease(int keyCode) {
        // Releases follow the same buffering choice as presses.
        if (!keyBuffering) {
            // procesa la orden cuanto antes
            releaseKey(keyCode);
        } else if ((releaseWriteIndex + 1) % releaseQueue.length != releaseReadIndex) {
            // encola la orden para que se ejecute en el ciclo
            releaseQueue[releaseWriteIndex] = keyCode;
            // avanza la posición de escritura de la cola circular
            releaseWriteIndex++;
            if (releaseWriteIndex == releaseQueue.length) {
                releaseWriteIndex = 0;    
            }
        }
    }
    
    /**
     * <p> Libera una tecla
     * @see #queueRelease(int)
    **/    
    private void releaseKey(int keyCode) {
        // libera la tecla
        if (keyCode >= 0 && keyCode < this.keyStates.length){
            this.keyStates[keyCode] = false;
        }        
        // y la acción
        int idx = canvas.getGameAction(keyCode);
        // Clears the game action too, even if another held key maps to it.
        if (idx > 0 && idx < keyStates.length) {
            keyStates[idx] = false;
        }
    }
    
    /**
     * <p> Limpia las teclas
    **/    
    public static void clearKeys() {
        for (int i = 0; i  < keyStates.length; i++) {
            keyStates[i] = false;
        }
    }

    
    /**
     * <p> Descongela el ciclo
     * @see #resumeRequested
     * @see #run()
    **/    
    public void requestResume() {
        // Only a paused loop accepts this, and the change takes effect on the next tick.
        if (this.paused) {
            this.resumeRequested = true;
        }
    }

    /**
     * <p> Solicita pausar el ciclo
     * @see #pauseRequested
     * @see #run()
    **/    
    public void requestPause() {
        // Only a running loop accepts this. run() applies it on the next tick and calls onPause().
        if (!this.paused) {
            this.pauseRequested = true;
        }
    }

    /**
     * <p> Descarga la memoria del ciclo y el lienzo
    **/    
    public void destroy() {
        // After this, getCanvas() returns null and the timer is cancelled. notifyDestroyed() comes
        // last, once the listener has been disposed.
        canvas.dispose();
        canvas = null;
        timer.cancel();
        timer = null;
        listener.dispose();
        listener = null;
        // descarga el MIDlet
        midlet.notifyDestroyed();                
    }
    
    /**
     * <p> Muestra una pantalla.
     * Se debe usar para visualizar una pantalla que se apile sobre el lienzo.
     * @param pantalla pantalla LCDUI a mostrar
    **/
    public void show(Displayable pantalla) {
        // Replaces the canvas on this MIDlet's display, and showCanvas() brings it back.
        Display.getDisplay(midlet).setCurrent(pantalla);
    }
    
    /**
     * <p> Vuelve a mostrar el lienzo
     * Se debe usar cuando se ha apilado otra pantalla sobre el lienzo.
    **/
    public void showCanvas() {
        Display.getDisplay(midlet).setCurrent(canvas);
    }
    
}
