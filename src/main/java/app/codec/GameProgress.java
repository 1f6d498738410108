package app.codec;

import app.ui.EventDispatcher;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * <p>
 * Avance en el juego.
 * Máquina de estados con los distintos estadios en el juego.
 * <p>
 * @see EventDispatcher
 * @see RecordStore
*/
public class GameProgress extends EventDispatcher {

    /**
     * <p> Constantes de estadios
    **/
    public static final int STEP_NEW = 1;
    public static final int STEP_CONTINUE = 2;
    public static final int STEP_RESULT = 3;
    public static final int STEP_EXIT = 4;
    
    /**
     * <p> Tabla de puntuaciones
    **/
    public static HighScoreTable highScores = null;

    /**
     * <p> Nivel actual, puntos acumulados y puntos conseguidos para la tabla de récords
    **/
    private int nivel, puntos, puntosConseguidos;

    /**
     * <p> Devuelve el estadio siguiente
     * @param step estadio actual
     * @return indica el estado siguiente
    **/            
    protected int nextId(int step) {
        // -1 is returned for unknown steps, for unlisted form values and for value 4.
        int result = -1;
        switch (step) {
            case 0:
                // abre los records
                if (recuperaRecordStore("hscores") == null) {
                    highScores = new HighScoreTable();
                } else {
                    highScores = new HighScoreTable(recuperaRecordStore("hscores"));
                }
                result = STEP_NEW;
                break;
            case 1:  
                result = STEP_CONTINUE;    
                break;
            case 2:
                // se mostró un formulario
                switch ((Integer) currentScreen) {
                    case 1:
                        // recupera la situación guardada
                        PackedRecord situacion = new PackedRecord(recuperaRecordStore("situacion"));
                        nivel = situacion.kind;
                        puntos = situacion.code;
                        currentArg = nuevaSituacion();
                        ((CodeTable) currentArg).values = situacion.labels;
                        ((CodeTable) currentArg).rowsDropped = situacion.level;
                        // pasa al resultado
                        result = STEP_RESULT;
                        break;
                    case 2:
                        // nuevo juego
                        nuevaTabla();
                        // pasa al resultado
                        result = STEP_RESULT;
                        break;
                    case 4:
                        // finaliza el juego
                        result = -1;
                        break;
                }
                currentScreen = null;
                break;
            case STEP_RESULT:
                // muestra el resultado de la partida
                CodeTable resultado = (CodeTable) currentScreen;
                // Checked in order: newGame, quit, cleared, otherwise end of game. Only the
                // first true flag counts.
                if (resultado.newGame) {
                    // crea un nuevo juego
                    nuevaTabla();
                    result = STEP_RESULT;
                } else if (resultado.quit) {
                    // guarda la situación en el RMS
                    PackedRecord situacion = new PackedRecord(nivel, resultado.score, resultado.rowsDropped, resultado.values);
                    // The record is deleted before saving so the store keeps one record, since
                    // reads take only the first.
                    borraRecordStore("situacion");
                    guardaRegistro("situacion", situacion.toBytes());
                    situacion = null;
                    result = STEP_NEW;
                } else if (resultado.cleared) {
                    // siguiente nivel
                    puntos = resultado.score;
                    nivel++;
                    // Levels run 1..60. After 60, play restarts at 1 with the score kept.
                    if (nivel == 61) {
                        // vuelta a repetir desde la fase 1
                        nivel = 1;
                    }
                    currentArg = nuevaSituacion();
                    result = STEP_RESULT;
                } else {
                    // fin de la partida
                    borraRecordStore("situacion");
                    // ha entrado en el highscore?
                    if (resultado.score >= highScores.getThreshold()) {
                        // pide el nombre 
                        puntosConseguidos = resultado.score;
                        result = STEP_EXIT;
                    } else {
                        result = STEP_NEW;
                    }
                }
                break;
            case STEP_EXIT:
                // guarda el récord con el nombre del jugador
                String nombre = (String) currentScreen;
                // currentScreen here holds the entered name as a String.
                highScores.add(nombre, puntosConseguidos);
                // Same delete-then-add as for the saved situation, keeping one record.
                borraRecordStore("hscores");
                guardaRegistro("hscores", highScores.toBytes());
                result = STEP_NEW;
                break;
        }
        return result;
    }
        
    /**
     * <p> Empieza una partida nueva desde el primer nivel
    **/
    private void nuevaTabla() {
        nivel = 1;
        puntos = 0;
        currentArg = nuevaSituacion();
        // Deleting the saved situation removes "Continuar" from the main menu.
        borraRecordStore("situacion");
    }
    
    /**
     * <p> Crea una nueva situación de juego
     * @return situación del juego
    **/
    private CodeTable nuevaSituacion() {
        CodeTable situacion = new CodeTable();
        situacion.level = nivel;
        situacion.score = puntos;
        // Levels 5 and 35 both give index 4, and levels 30 and 60 give index 29.
        situacion.values = CodeTable.decodeTable((nivel - 1) % 30);
        // True for levels 31..60.
        situacion.secondRound = nivel > 30;
        return situacion;
    }

    /**
     * <p> Graba un dato en un RMS
     * @param nombre nombre del registro
     * @param registro datos del registro
    **/    
    public static void guardaRegistro(String nombre, byte[] registro) {
        RecordStore rs1 = null;
        try {
            // The name is prefixed with "pompas." and the store is created if missing. Each call
            // adds a record, so callers delete first.
            rs1 = RecordStore.openRecordStore("pompas." + nombre, true);
            rs1.addRecord(registro, 0, registro.length);
        } catch (Exception e) {
            System.out.println("error en Logica:guardaRecordStore(" + nombre + ")");
        }
        try {
            if (rs1 != null) {
                // Closing is tried even after a failed add, and close errors are ignored.
                rs1.closeRecordStore();
                rs1 = null;
            }
        } catch (Exception e) {
        }
        return;
    }
    
    /**
     * <p> Borra el primer registro de un RMS
     * @param nombre nombre del registro
    **/    
    public static void borraRecordStore(String nombre) {
        RecordStore rs1 = null;
        RecordEnumeration re = null;
        try {
            // A missing store throws and is only logged. Only the first enumerated record is
            // deleted, in the order RMS returns them.
            rs1 = RecordStore.openRecordStore("pompas." + nombre, false);
            re = rs1.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                rs1.deleteRecord(re.nextRecordId());
            }
        } catch (Exception e) {
            System.out.println("error en Logica:borraSituacion(" + nombre + ")");
        }
        try {
            if (re != null) {
                re.destroy();
                re = null;
            }
        } catch (Exception e) {
        }
        try {
            if (rs1 != null) {
                rs1.closeRecordStore();
                rs1 = null;
            }
        } catch (Exception e) {
        }
        return;
    }
    
    /**
     * <p> Carga el primer registro de un RMS
     * @param nombre nombre del registro
    **/    
    public static byte[] recuperaRecordStore(String nombre) {
        RecordStore rs = null;
        byte[] registro = null;
        RecordEnumeration re = null;
        try {
            // Returns null for a missing or empty store, and errors are only logged.
            rs = RecordStore.openRecordStore("pompas." + nombre, false);
            re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                // obtiene el primer registro
                registro = re.nextRecord();
            }
        } catch (Exception e) {
            System.out.println("error en Logica:recuperaRecordStore(" + nombre + ")");
        }
        try {
            if (re != null) {
                re.destroy();
                re = null;
            }
        } catch (Exception e) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        } catch (Exception e){
        }
        return registro;
    }

}
