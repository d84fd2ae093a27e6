/*
 * Holds a sequential hearing-test template that steps one tone from a start frequency to an end
 * frequency by a fixed increment, with start and end volumes, tone duration and wave type kept in
 * PLANTILLA_TEST_SECUENCIAL_BASICO under the parent template's codPlantillaTest. Loading, saving
 * and deleting call the parent's methods and add this table's row to them. After loading, repeated
 * calls to siguienteEjercicio hand out one EjercicioTestBasico per frequency and ear until they
 * return null and getFinTest turns true. getNumEjercicios predicts how many exercises that walk
 * yields. The walk state lives in frecuenciaActual, altavozActual and finTest, so an instance
 * serves a single run.
 */
package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.util.Sql;

public class PlantillaTestSecuencialBasico extends PlantillaTest
{
	private int frecuenciaInicial;
	private int frecuenciaFinal;
	private int incrementoFrecuencia;
	private int volumenInicial;
	private int volumenFinal;
	private int duracionSonido;
	private OndaSonora ondaSonora;

    /**
     * -1 means the count is not yet computed; getNumEjercicios fills it on its first call.
     */
    private int numEjercicios;
    /**
     * True when frequencies run upward; descending templates subtract incrementoFrecuencia instead
     * of adding it.
     */
    private boolean ascendente;
	/**
	 * -1 marks that siguienteEjercicio has not started the walk.
	 */
	private int frecuenciaActual;
	private boolean finTest;
    private Altavoz altavozActual;


    /**
     * Blank template with numeric settings at zero and no wave; setOndaSonora must be called
     * before grabarBD, because both write paths read the wave type.
     */
    public PlantillaTestSecuencialBasico() throws Exception
	{
		super();

        this.codPlantillaTest = 0;
        this.frecuenciaInicial = 0;
        this.frecuenciaFinal = 0;
        this.incrementoFrecuencia = 0;
        this.volumenInicial = 0;
        this.volumenFinal = 0;
        this.duracionSonido = 0;
	}

	/**
	 * leerBD throws if no row exists for the code. ascendente is derived only here, so later
	 * setter changes to the frequencies do not change the walk direction.
	 */
	public PlantillaTestSecuencialBasico(int codPlantillaTest) throws Exception
	{
		super(codPlantillaTest);

        this.codPlantillaTest = codPlantillaTest;

		leerBD(codPlantillaTest);

        numEjercicios = -1;
        ascendente = this.frecuenciaInicial <= this.frecuenciaFinal;
		frecuenciaActual = -1;
		finTest = false;
	}

    public int getFrecuenciaInicial() {
        return frecuenciaInicial;
    }

    public void setFrecuenciaInicial(int frecuenciaInicial) {
        this.frecuenciaInicial = frecuenciaInicial;
    }

    public int getFrecuenciaFinal() {
        return frecuenciaFinal;
    }

    public void setFrecuenciaFinal(int frecuenciaFinal) {
        this.frecuenciaFinal = frecuenciaFinal;
    }

    public int getIncrementoFrecuencia() {
        return incrementoFrecuencia;
    }

    public void setIncrementoFrecuencia(int incrementoFrecuencia) {
        this.incrementoFrecuencia = incrementoFrecuencia;
    }

    public int getVolumenInicial() {
        return volumenInicial;
    }

    public void setVolumenInicial(int volumenInicial) {
        this.volumenInicial = volumenInicial;
    }

    public int getVolumenFinal() {
        return volumenFinal;
    }

    public void setVolumenFinal(int volumenFinal) {
        this.volumenFinal = volumenFinal;
    }

    public int getDuracionSonido() {
        return duracionSonido;
    }

    public void setDuracionSonido(int duracionSonido) {
        this.duracionSonido = duracionSonido;
    }

    public OndaSonora getOndaSonora() {
        return ondaSonora;
    }

    public void setOndaSonora(OndaSonora ondaSonora) {
        this.ondaSonora = ondaSonora;
    }

	public void leerBD(int codPlantillaTest) throws Exception
	{
		super.leerBD(codPlantillaTest);
		
		Sql sql = new Sql();

		sql.conecta();
		
		Cursor c = sql.ejecutaCursorSelect("SELECT frecuenciaInicial, frecuenciaFinal, incrementoFrecuencia, volumenInicial, volumenFinal, duracionSonido, codTipoOnda " +
						"FROM PLANTILLA_TEST_SECUENCIAL_BASICO " +
						"WHERE codPlantillaTest=" + codPlantillaTest);
		
		if(c.moveToFirst())
		{
            frecuenciaInicial = c.getInt(0);
            frecuenciaFinal = c.getInt(1);
            incrementoFrecuencia = c.getInt(2);
            volumenInicial = c.getInt(3);
            volumenFinal = c.getInt(4);
            duracionSonido = c.getInt(5);
            // codTipoOnda stores the ordinal of OndaSonora.TipoOnda, so reordering that enum
            // changes what stored rows mean.
            ondaSonora = new OndaSonora(OndaSonora.TipoOnda.values()[c.getInt(6)]);
		}
		else
		{
			// The connection is closed here as well, before throwing.
			sql.desconecta();
			throw new Exception("Plantilla test secuencial  " + codPlantillaTest + " no existe en la BD");
		}
		sql.desconecta();
	}
	
	public void grabarBD() throws Exception
	{
		// The parent template is written first. This table's row uses the same codPlantillaTest.
		// super.grabarBD clears esNuevo after an insert, so its value is kept before.
		boolean nuevo = esNuevo;
		super.grabarBD();
		
		if(nuevo)
		{
			altaPlantillaTestSecuencialBasicoBD();
		}
		else
		{
			modificaPlantillaTestSecuencialBasicoBD();
		}
	}
	
	/**
	 * A rowID of -1 is treated as failure; the connection is closed before the check, so it is
	 * released even when the exception is thrown.
	 */
	private void altaPlantillaTestSecuencialBasicoBD() throws Exception
	{
		Sql sql = new Sql();
		
		sql.conecta();
		
		ContentValues values = new ContentValues();
		
		values.put("codPlantillaTest", codPlantillaTest);
		values.put("frecuenciaInicial", frecuenciaInicial);
		values.put("frecuenciaFinal", frecuenciaFinal);
		values.put("incrementoFrecuencia", incrementoFrecuencia);
		values.put("volumenInicial", volumenInicial);
		values.put("volumenFinal", volumenFinal);
        values.put("duracionSonido", duracionSonido);
        values.put("codTipoOnda", ondaSonora.getTipoOnda().ordinal());

        long rowID = sql.ejecutaInsert("PLANTILLA_TEST_SECUENCIAL_BASICO", values);
		
		sql.desconecta();
		
		if(rowID != -1)
		{
			esNuevo = false;
		}
		else
		{
			throw new Exception("Error al dar de alta la plantilla " + codPlantillaTest);	
		}
	}

	/**
	 * Fails unless exactly one row changed, so a missing row raises an exception.
	 */
	private void modificaPlantillaTestSecuencialBasicoBD() throws Exception
	{
		Sql sql = new Sql();
		
		sql.conecta();
		
		ContentValues values = new ContentValues();
		
		values.put("frecuenciaInicial", frecuenciaInicial);
		values.put("frecuenciaFinal", frecuenciaFinal);
        values.put("incrementoFrecuencia", incrementoFrecuencia);
        values.put("volumenInicial", volumenInicial);
        values.put("volumenFinal", volumenFinal);
        values.put("duracionSonido", duracionSonido);
        values.put("codTipoOnda", ondaSonora.getTipoOnda().ordinal());

        String where = "codPlantillaTest = " + codPlantillaTest;
		
		int numFilas = sql.ejecutaUpdate("PLANTILLA_TEST_SECUENCIAL_BASICO", values, where);
		
		sql.desconecta();
		
		if(numFilas != 1)
		{
			throw new Exception("Error al modificar la plantilla " + codPlantillaTest);
		}
	}

	/**
	 * This table's row goes first; if not exactly one row is removed, the exception stops
	 * super.borrarBD from running and the parent row stays.
	 */
	public void borrarBD() throws Exception
	{
		Sql sql = new Sql();
		
		sql.conecta();
		
		String where = "codPlantillaTest = " + codPlantillaTest;
		
		int numFilas = sql.ejecutaDelete("PLANTILLA_TEST_SECUENCIAL_BASICO", where);
		
		sql.desconecta();
		
		if(numFilas != 1)
		{
			throw new Exception ("Error al eliminar la plantilla " + codPlantillaTest);
		}
		
		super.borrarBD();
	}
	
	/**
	 * With IZQ_DER and alternarAltavoz, each frequency plays left then right: 1000 to 3000 step
	 * 1000 gives 1000 IZQ, 1000 DER, 2000 IZQ, 2000 DER, 3000 IZQ, 3000 DER, then null once 4000
	 * passes the end. Without alternation the left ear runs 1000, 2000, 3000, then the right ear
	 * restarts at frecuenciaInicial. Any other speaker value plays that one ear.
	 */
	public EjercicioTest siguienteEjercicio(Altavoz altavozSeleccionado, boolean alternarAltavoz) {
        EjercicioTest ejercicio = null;
        // First call: start at frecuenciaInicial; a two-ear test begins on the left ear.
        if(frecuenciaActual == -1) {
			frecuenciaActual = frecuenciaInicial;
            if(altavozSeleccionado == Altavoz.IZQ_DER)
            {
                altavozActual = Altavoz.IZQ;
            }
            else
            {
                altavozActual = altavozSeleccionado;
            }
		} else {
            if(altavozSeleccionado == Altavoz.IZQ_DER)
            {
                if(alternarAltavoz) {
                    if(altavozActual == Altavoz.IZQ)
                    {
                        altavozActual = Altavoz.DER;
                    }
                    else
                    {
                        altavozActual = Altavoz.IZQ;

                        frecuenciaActual += ascendente ? incrementoFrecuencia : -incrementoFrecuencia;
                        // An increment of zero ends after one exercise per ear; otherwise the walk
                        // stops only once the frequency passes frecuenciaFinal, so a value equal
                        // to it is still played.
                        if (incrementoFrecuencia == 0 || ascendente && frecuenciaActual > frecuenciaFinal || !ascendente && frecuenciaActual < frecuenciaFinal) {
                            //Los dos altavoces han recorrido todas las frecuencias
                            finTest = true;
                            ejercicio = null;
                        }
                    }
                }
                else
                {
                    //Comprobamos si ya se han recorrido todas las frecuencias
                    frecuenciaActual += ascendente ? incrementoFrecuencia : -incrementoFrecuencia;
                    // Un incrementoFrecuencia de 0 indica que solo tengo un ejercicio por altavoz
                    if(incrementoFrecuencia == 0 || ascendente && frecuenciaActual > frecuenciaFinal || !ascendente && frecuenciaActual < frecuenciaFinal)
                    {
                        //El altavoz actual ha recorrido todas las frecuencias
                        if(altavozActual == Altavoz.IZQ)
                        {
                            altavozActual = Altavoz.DER;
                            frecuenciaActual = frecuenciaInicial;
                        }
                        else
                        {
                            finTest = true;
                            ejercicio = null;
                        }
                    }
                }
            }
            else
            {
                //Comprobamos si ya se han recorrido todas las frecuencias
                frecuenciaActual += ascendente ? incrementoFrecuencia : -incrementoFrecuencia;
                // Un incrementoFrecuencia de 0 indica que solo tengo un ejercicio por altavoz
                if(incrementoFrecuencia == 0 || ascendente && frecuenciaActual > frecuenciaFinal || !ascendente && frecuenciaActual < frecuenciaFinal)
                {
                    //El altavoz actual ha recorrido todas las frecuencias
                    finTest = true;
                    ejercicio = null;
                }
            }
        }

        // finTest is never reset, so every call after the end returns null.
        if(!finTest)
        {
            ejercicio = new EjercicioTestBasico(ondaSonora, altavozActual, frecuenciaActual, volumenInicial, volumenFinal, duracionSonido);
        }

		return ejercicio;
	}

	public boolean getFinTest() {
		return finTest;
	}

	/**
	 * The count is cached, so the speaker argument of later calls is ignored. Integer division
	 * drops a partial step: 1000 to 2500 step 1000 gives 1500/1000+1 = 2, matching
	 * siguienteEjercicio; IZQ_DER doubles it to 4.
	 */
	public int getNumEjercicios(Altavoz altavozSeleccionado) {
        if(numEjercicios == -1) {
            // Podemos calcular el numero de ejercicios
            if (frecuenciaInicial != frecuenciaFinal && incrementoFrecuencia != 0) {
                // El usuario ha ordenado varias frecuencias
                if (altavozSeleccionado == Altavoz.IZQ_DER) {
                    numEjercicios = (Math.abs(frecuenciaFinal - frecuenciaInicial) / Math.abs(incrementoFrecuencia) + 1) * 2;
                } else {
                    numEjercicios = Math.abs(frecuenciaFinal - frecuenciaInicial) / Math.abs(incrementoFrecuencia) + 1;
                }
            } else {
                // El usuario solo ha ordenado una frecuencia
                if (altavozSeleccionado == Altavoz.IZQ_DER) {
                    //El usuario ha seleccionado los dos altavoces
                    numEjercicios = 2;
                } else {
                    // Solo un altavoz
                    numEjercicios = 1;
                }
            }
        }
        return numEjercicios;
	}
	
	public String getInfo() {

        return "(Frecuencias: " + frecuenciaInicial + " - " + frecuenciaFinal;

    }
		
}
