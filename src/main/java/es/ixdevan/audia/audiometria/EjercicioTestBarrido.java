/*
 * Runs one sweep hearing exercise: a tone on one speaker glides from a start frequency to an end
 * frequency, and the frequency playing when the listener reports hearing it becomes the result. An
 * instance is built either from parameters or by loading its row from EJERCICIO_TEST_BARRIDO, and
 * grabarBD and borrarBD write or delete that row alongside the base class's record. realizar and
 * reanudar create a new generator and start it. escuchado, pausar and abortar first set the
 * exercise state and then stop the generator, and the generator's finish callback reads that state
 * to choose the result and the event it fires.
 */
package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.util.Sql;

public class EjercicioTestBarrido extends EjercicioTest {

   private OndaSonora ondaSonora;

   private Altavoz altavoz;

   private int frecuenciaInicial;

   private int frecuenciaFinal;

   private int volumen;

   private int duracionSonido;

   /**
    * Stays null until the exercise ends or is loaded, and is set back to null on pause or abort; a
    * result with a null frequency means not heard or ignored.
    */
   private ResultadoEjercicioFrecuencia resultadoEjercicio;

   /**
    * Null before realizar and after limpia; getFrecuencia and the finish callback both check it.
    */
   private GeneradorOndaSonora generadorOndaSonora;

   public EjercicioTestBarrido(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial,
         int frecuenciaFinal, int volumen, int duracion) {
      super();
      this.cambiaEstado(EstadoEjercicio.PREPARADO);
      this.ondaSonora = ondaSonora;
      this.altavoz = altavoz;
      this.frecuenciaInicial = frecuenciaInicial;
      this.frecuenciaFinal = frecuenciaFinal;
      this.volumen = volumen;
      this.duracionSonido = duracion;
      this.resultadoEjercicio = null;
   }

   /**
    * Loads every field from the database and throws if no row matches codTest and numOrden.
    */
   public EjercicioTestBarrido(int codTest, int numOrden) throws Exception {
      super();
      this.cambiaEstado(EstadoEjercicio.PREPARADO);
      this.leerBD(codTest, numOrden);
   }
   
   @Override
   public String getDescripcion() {
      return "Rango Frecuencias: " + this.frecuenciaInicial + " Hz - " + this.frecuenciaFinal
            + " Hz , Altavoz: " + this.altavoz.toString();
   }

   @Override
   public String getDescFrecuencia() {
      return "Frecuencias: " + this.frecuenciaInicial + " - " + this.frecuenciaFinal + " Hz";
   }
   
   @Override
   public String getCodTipoEjercicio() {
      return "AleBar";
   }

   @Override
   public Altavoz getAltavoz() {
       return this.altavoz;
   }

   @Override
   public int getFrecuenciaInicial() {
       return frecuenciaInicial;
   }

   @Override
   public int getFrecuenciaFinal() {
       return frecuenciaFinal;
   }

   @Override
   public int getFrecuencia() {
       // While a generator exists, reports the frequency it is playing now; otherwise it reports
       // the start of the sweep.
       return (generadorOndaSonora != null ? (int) generadorOndaSonora.getFrecuenciaActual() :
                frecuenciaInicial);
   }

   @Override
   public String getCSV() {
      String csv = this.altavoz.toString();
      if (resultadoEjercicio != null)
         csv += ";" + resultadoEjercicio.getCSV();
      return csv;
   }

   @Override
   public void leerBD(int codTest, int numOrden) throws Exception {
      // Each getInt post-increments campo, so the assignments below must stay in the same order as
      // the SELECT column list.
      int campo = 0;

      super.leerBD(codTest, numOrden);

      Sql sql = new Sql();
      sql.conecta();
      Cursor c = sql.ejecutaCursorSelect("SELECT altavoz, frecuenciaInicial, frecuenciaFinal, "
            + "volumen, duracionSonido, codTipoOnda, frecuencia FROM EJERCICIO_TEST_BARRIDO WHERE codTest="
            + codTest + " AND numOrden=" + numOrden);
      if (c.moveToFirst()) {
         // The speaker and wave type are stored as enum ordinals, so reordering those enum
         // constants would change how existing rows are read.
         this.altavoz = Altavoz.values()[c.getInt(campo++)];
         this.frecuenciaInicial = c.getInt(campo++);
         this.frecuenciaFinal = c.getInt(campo++);
         this.volumen = c.getInt(campo++);
         this.duracionSonido = c.getInt(campo++);
         this.ondaSonora = new OndaSonora(OndaSonora.TipoOnda.values()[c.getInt(campo++)]);
         // A loaded exercise always gets a result object; a NULL frequency column gives one with
         // no frequency.
         if (!c.isNull(campo))
            this.resultadoEjercicio = new ResultadoEjercicioFrecuencia(c.getInt(campo));
         else
            this.resultadoEjercicio = new ResultadoEjercicioFrecuencia(null);
      } else {
         // The connection is closed here because the exception skips the desconecta call after the
         // if.
         sql.desconecta();
         throw new Exception("Ejercicio barrido " + numOrden + " del test " + codTest
               + " no existe en la BD");
      }
      sql.desconecta();
   }

   @Override
   public void grabarBD(int codTest, int numOrden) throws Exception {
      // The base record is written first, then this row keyed by the same codTest and numOrden.
      super.grabarBD(codTest, numOrden);

      Sql sql = new Sql();
      sql.conecta();
      ContentValues values = new ContentValues();
      values.put("codTest", codTest);
      values.put("numOrden", numOrden);
      values.put("altavoz", altavoz.ordinal());
      values.put("frecuenciaInicial", frecuenciaInicial);
      values.put("frecuenciaFinal", frecuenciaFinal);
      values.put("volumen", volumen);
      values.put("duracionSonido", duracionSonido);
      values.put("codTipoOnda", ondaSonora.getTipoOnda().ordinal());
      if (resultadoEjercicio.getFrecuencia() != null) {
         values.put("frecuencia", resultadoEjercicio.getFrecuencia());
      } else
         values.putNull("frecuencia");
      long rowID = sql.ejecutaInsert("EJERCICIO_TEST_BARRIDO", values);
      sql.desconecta();

      // A rowID of -1 counts as a failed insert; the connection is already closed when the
      // exception is thrown.
      if (rowID == -1)
         throw new Exception("Error al dar de alta el ejercicio " + numOrden
               + " del test de barrido " + codTest);
   }

   @Override
   public void borrarBD(int codTest, int numOrden) throws Exception {
      Sql sql = new Sql();
      sql.conecta();
      String where = "codTest = " + codTest + " AND numOrden = " + numOrden;
      int numFilas = sql.ejecutaDelete("EJERCICIO_TEST_BARRIDO", where);
      sql.desconecta();

      // Exactly one row must be removed; zero or several throw before the base record is deleted,
      // so the base record is only removed after this row.
      if (numFilas != 1)
         throw new Exception("Error al eliminar el ejercicio " + numOrden + " de test " + codTest);

      super.borrarBD(codTest, numOrden);
   }

   @Override
   public void realizar() {
      this.cambiaEstado(EstadoEjercicio.EJECUTANDO);
      reproduceOndaSonora();
   }

   private void reproduceOndaSonora() {
      // Builds a fresh generator on each call, replacing any earlier one, and passes volumen for
      // both of its volume arguments.
      this.generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora,
            altavoz, frecuenciaInicial, frecuenciaFinal, duracionSonido, volumen, volumen);

      this.generadorOndaSonora
            .setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {
               @Override
               public void onGeneradorOndaSonoraFinalizado() {
                  // A TIMEOUT means the sweep ran to its end without being stopped, and a null
                  // generator means limpia already ran; both count as not heard.
                  if (generadorOndaSonora == null
                        || generadorOndaSonora.getEstadoActual() == GeneradorOndaSonora.EstadoOndaSonora.TIMEOUT) {
                     cambiaEstado(EstadoEjercicio.NOESCUCHADO);
                     resultadoEjercicio = new ResultadoEjercicioFrecuencia(null);
                     disparaOnEjercicioNoEscuchado();
                  } else {
                     // Otherwise the generator was stopped by escuchado, pausar or abortar, which
                     // set estadoActual before calling parar, so the state identifies the caller.
                     switch (estadoActual) {
                     case PAUSADO:
                        resultadoEjercicio = null;
                        disparaOnEjercicioPausado();
                        break;
                     case ABORTADO:
                        resultadoEjercicio = null;
                        disparaOnEjercicioAbortado();
                        break;
                     case ESCUCHADO:
                        // Truncates the frequency at the moment of stopping; for example, a stop
                        // at 2000.7 Hz records 2000.
                        resultadoEjercicio = new ResultadoEjercicioFrecuencia((int) generadorOndaSonora
                              .getFrecuenciaActual());
                        disparaOnEjercicioEscuchado();
                        break;
                     // Any other state reaching this point is only logged, and the result and
                     // listeners are left untouched.
                     default:
                        System.err.println("Estado inconsistente");
                        break;
                     }
                  }
               }

               @Override
               public void onGeneradorOndaSonoraInicioReproduccion() {
                  disparaOnEjercicioIniciado();
               }

               @Override
               public void onGeneradorOndaSonoraNotificacionPeriodica() {
                  disparaOnEjercicioNotificacionPeriodica();
               }
            });

      this.generadorOndaSonora.reproduce();
   }

   @Override
   public void ignorar() {
      this.cambiaEstado(EstadoEjercicio.IGNORADO);
      // No sound is played; the exercise ends with a result that holds no frequency.
      this.resultadoEjercicio = new ResultadoEjercicioFrecuencia(null);
   }

   @Override
   public ResultadoEjercicio getResultadoEjercicio() {
      return this.resultadoEjercicio;
   }

   @Override
   public void abortar() {
      this.cambiaEstado(EstadoEjercicio.ABORTADO);
      // Needs a generator from realizar; the state is changed before parar so the finish callback
      // can tell an abort from the other stops.
      this.generadorOndaSonora.parar();
   }

   @Override
   public void escuchado() {
      this.cambiaEstado(EstadoEjercicio.ESCUCHADO);
      // Setting ESCUCHADO before stopping makes the callback record the current frequency as the
      // result.
      this.generadorOndaSonora.parar();
   }

   @Override
   public void pausar() {
      this.cambiaEstado(EstadoEjercicio.PAUSADO);
      // The callback sees PAUSADO and clears the result, so nothing is recorded until the exercise
      // is resumed.
      this.generadorOndaSonora.parar();
   }

   @Override
   public void reanudar() {
      this.cambiaEstado(EstadoEjercicio.EJECUTANDO);
      // The sweep starts again from frecuenciaInicial rather than from the frequency where it was
      // paused.
      reproduceOndaSonora();
   }

   @Override
   public void limpia() {
      // Drops the generator and listener; a finish callback that arrives afterwards sees a null
      // generator and treats the exercise as not heard.
      this.generadorOndaSonora = null;
      this.setOnEjercicioCambioEstadoListener(null);
   }

   @Override
   public String getMensajeNoPulsado() {
      return "Ha escuchado en todas las frecuencias emitidas";
   }

}
