package es.ixdevan.audia.audiometria;

import android.database.Cursor;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.util.Sql;

// Lee los datos de los ejercicios desde la base de datos segun el
// el codPlantillaTest (DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO
// almacena los datos de cada ejecicio de test)
public class PlantillaTestAleatorioBarrido extends PlantillaTest {

    // Ultimo numOrden de los ejercicios de la plantilla
    private int maxNumOrden;
    // Frecuencia inicial;
    private int frecuenciaInicial;
    // Frecuencia final;
    private int frecuenciaFinal;
    // Altavoz actual
    private Altavoz altavozActual;
    // num de orden actual
    private int numOrdenActual;
    private int numEjercicios;
    private boolean finTest;

    // Constructor por defecto
    public PlantillaTestAleatorioBarrido() throws Exception {
        super();
        codPlantillaTest = 0;
    }

    // Constructor de la clase
    public PlantillaTestAleatorioBarrido(int codPlantillaTest) throws Exception {
        super(codPlantillaTest);
        this.codPlantillaTest = codPlantillaTest;
        // -1 marks values not loaded yet and a test not started; the default constructor does not
        // set these markers.
        maxNumOrden = -1; // Inicializar
        numEjercicios = -1; // Inicializar
        finTest = false;
        numOrdenActual = -1;
    }

    // siguiente ejercicio. Actualiza el atributo altavozActual y el numordenActual
    @Override
    public EjercicioTest siguienteEjercicio(Altavoz altavozSeleccionado,
            boolean alternarAltavoz) {

        EjercicioTest ejercicio = null;
        // The first call starts at order 1, on the left speaker when both are selected.
        if (this.numOrdenActual == -1) {
            this.numOrdenActual = 1;
            if (altavozSeleccionado == Altavoz.IZQ_DER) {
                this.altavozActual = Altavoz.IZQ;
            } else {
                this.altavozActual = altavozSeleccionado;
            }
        } else {
            // With 3 orders and both speakers, alternating gives 1L,1R,2L,2R,3L,3R; otherwise
            // 1L,2L,3L,1R,2R,3R.
            if (altavozSeleccionado == Altavoz.IZQ_DER) {
                if (alternarAltavoz) {
                    if (this.altavozActual == Altavoz.IZQ) {
                        this.altavozActual = Altavoz.DER;
                    } else {
                        this.altavozActual = Altavoz.IZQ;
                        this.numOrdenActual++;
                        if (this.numOrdenActual > getMaxNumOrden()) {
                            this.finTest = true;
                            ejercicio = null;
                        }
                    }
                } else {
                    this.numOrdenActual++;
                    if (this.numOrdenActual > getMaxNumOrden()) {
                        if (this.altavozActual == Altavoz.IZQ) {
                            this.altavozActual = Altavoz.DER;
                            this.numOrdenActual = 1;
                        } else {
                            this.finTest = true;
                            ejercicio = null;
                        }
                    }
                }
            } else {
                this.numOrdenActual++;
                if (this.numOrdenActual > getMaxNumOrden()) {
                    this.finTest = true;
                    ejercicio = null;
                }
            }

        }
        // Once finTest is set, every later call returns null.
        if (!this.finTest) {
            ejercicio = getEjercicioTestBarridoBD(this.numOrdenActual,
                    this.altavozActual);
        }
        return ejercicio;
    }

    // Obtiene el ejercicio con el numOrden dado de la base de datos y lo
    // devuelve.
    private EjercicioTest getEjercicioTestBarridoBD(int numOrden,
            Altavoz altavoz) {
        EjercicioTest ejercicioTest = null;
        Sql sql = new Sql();
        sql.conecta();

        Cursor c = sql
                .ejecutaCursorSelect("SELECT frecuenciaInicial, frecuenciaFinal, "
                        + "volumen, duracionSonido, codTipoOnda "
                        + "FROM DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO "
                        + "WHERE codPlantillaTest=" + codPlantillaTest + " "
                        + "AND numOrden = " + numOrden);

        if (c.moveToFirst()) {
            // Asignar valo leidos a las variables de ejercicioTest
            this.frecuenciaInicial = c.getInt(0);
            this.frecuenciaFinal = c.getInt(1);
            // Si frecuencia final almacenada es la mitad de frecuencia de
            // muestreo (22050) pongo en la frecuencia final la mitad de la
            // frecuencia de muestreo de la configuracion
            if (frecuenciaFinal == 22050) {
                frecuenciaFinal = Configuracion.getInt("frecuenciaMuestreo") / 2;
            }

            int volumen = c.getInt(2);
            int duracionSonido = c.getInt(3);

            OndaSonora ondaSonora = new OndaSonora(OndaSonora.TipoOnda.values()[c
                    .getInt(4)]);

            sql.desconecta();
            // The altavoz argument is not used; the field altavozActual holds the same value at
            // the only call.
            ejercicioTest = new EjercicioTestBarrido(ondaSonora, this.altavozActual,
                    frecuenciaInicial, frecuenciaFinal, volumen, duracionSonido);
        } else {
            sql.desconecta();
            // A missing row is only logged. The method returns null without setting finTest.
            System.err.println("Plantilla test aleatorio barrido  "
                    + codPlantillaTest + " no existe en la BD");
        }
        return ejercicioTest;

    }

    @Override
    public boolean getFinTest() {
        return this.finTest;
    }

    // Obtiene el numero de ejercicios del test (valor maximo de NumOrden para
    // un codPlantillaTest)
    private int getMaxNumOrden() {
        // The maximum is cached after the first successful query. With no rows it stays -1, is
        // queried again on each call, and any order compared with it ends the test.
        if (this.maxNumOrden == -1) {
            Sql sql = new Sql();
            sql.conecta();

            Cursor c = sql
                    .ejecutaCursorSelect("SELECT MAX(numOrden) "
                            + "FROM DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO "
                            + "WHERE codPlantillaTest=" + codPlantillaTest
                            + " " + "GROUP BY codPlantillaTest");
            if (c.moveToFirst()) {
                this.maxNumOrden = c.getInt(0);
                sql.desconecta();
            } else {
                sql.desconecta();
                System.err.println("Plantilla test aleatorio barrido  "
                        + codPlantillaTest + " no existe en la BD");
            }
        }
        return this.maxNumOrden;
    }

    // Obtiene el numero de ejercicios de la plantilla test.
    // numEjercicios=maxNumOrden* (1 o 2) (segun altavoz que
    // haya seleccionado)
    @Override
    public int getNumEjercicios(Altavoz altavozSeleccionado) {
        // Cached on the first call, so a later call with a different speaker selection returns the
        // same count. For example, 5 orders with both speakers gives 10.
        if (this.numEjercicios == -1) {
            if (altavozSeleccionado == Altavoz.IZQ_DER) {
                this.numEjercicios = getMaxNumOrden() * 2;
            } else {
                this.numEjercicios = getMaxNumOrden();
            }
        }
        return this.numEjercicios;
    }

    @Override
    public String getInfo() {
        // Shows the frequencies of the last exercise loaded, or 0 before any has been loaded.
        return "(Frecuencias: " + frecuenciaInicial + " - " + frecuenciaFinal;
    }

}
