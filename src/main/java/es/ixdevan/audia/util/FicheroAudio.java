package es.ixdevan.audia.util;

import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora.Canales;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora.Codificacion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

/**
 * Clase para escribir y leer ficheros de audio.
 * Esta clase se encarga de escribir los datos capturados en ficheros en formato PCM, WAV o CSV.
 * Puede añadir una cabecera al fichero en formato CSV mediante el metodo setCabeceraExtraCSV().
 * Puede comprimir el fichero en formato ZIP mediante el parametro comprimir del constructor.
 * También puede realizar una lectura de los ficheros.
 *
 */
@SuppressWarnings("serial")
public class FicheroAudio implements Serializable {

  /** Directorio donde se almacena el fichero */
  private String directorioFichero;

  /** Nombre fichero con extensión donde se guardan los datos.*/
  private String nombreFichero;

  /** Path completo del fichero donde se guardan los datos */
  private String pathFichero;

  /** Codificación utilizada para codificar cada sample, que indica
   * el número de bits con el que se codifica cada uno */
  private Codificacion codificacion;

  /** Canales del ficheros de audio */
  private Canales canales;

  /** Formato del fichero en el que se recogen los datos.*/
  private FormatoFichero formatoFichero;

  /** Número de samples grabados en el fichero. */
  private int numSamplesGrabados;

  /** Número de samples leidos del fichero. */
  private int numSamplesLeidos;

  /** Número de línea que se acaba de almacenar en un fichero */
  private int numLinea = 0;

  /**
   * Sample rate. It is written into the WAV header and into the CSV timing line.
   */
  private int frecuenciaMuestreo;

  /** Bytes de los datos del fichero de audio (no incluye el tamaño de la cabecera) */
  private int bytesDatos;

  /** Stream de grabación de samples de audio en el fichero.**/
  private Object streamSalida = null;

  /** Stream de lectura de samples de audio en el fichero */
  private Object streamEntrada = null;

  /** Indica si el fichero se deberá comprimir al cerrarlo */
  private boolean comprimir = false;

  /** Cabecera a añadir en el fichero CSV */
  private String[] cabeceraExtraCSV = null;

  /**
   * Tipo enumerado formato fichero. Contiene todos los formatos
   * soportados para guardar los datos obtenidos en la captura de audio.
   */
  public enum FormatoFichero {

    /** Formato PCM (PCM). Datos en bruto sin cabecera, útil
     * cuando estos ficheros van a ser procesados. */
    PCM(true) {
      @Override
      public String getExtension() {
        return ".pcm";
      }
    },

    /** Formato WAV (WAV). Contiene una cabecera con el sample rate y una
     * serie de campos para indicar datos importantes como el Cunk ID y el Cunk Size entre otros.*/
    WAV(true) {
      @Override
      public String getExtension() {
        return ".wav";
      }
    },

    /** Formato CSV (CSV). Contiene una cabecera con el sample rate y una serie
     * de columnas en las que se contiene el valor de cada sample, util para el parsing de los
     * datos en hojas de cálculo. */
    CSV(false) {
      @Override
      public String getExtension() {
        return ".csv";
      }
    };

    /**
     * Devuelve la extensión del fichero segun su formato.
     * @return extensión/sufijo a incorporar al nombre del fichero.
     */
    public abstract String getExtension();

    /** Indica si el fichero es binario o de texto. */
    private final boolean esBinario;

    /**
     * Indica si se trata de un fichero binario o no.
     * @return boolean (true para binarios, false para texto).
     */
    public boolean esBinario() {
      return esBinario;
    }

    /**
     * Constructor del tipo enumerado {@link FicheroAudio.FormatoFichero}
     * Indica si el formato de fichero de audio es binario o no.
     */
    FormatoFichero(boolean esBinario) {
      this.esBinario = esBinario;
    }
  }

  /**
   * Constructor para escribir del objeto fichero.
   */
  public FicheroAudio(String directorioFichero, String nombreFichero,
      FormatoFichero formatoFichero, int frecuenciaMuestreo,
      int bytesDatos, Codificacion codificacion, Canales canales, boolean comprimir) {
    this.directorioFichero = directorioFichero;
    this.nombreFichero = nombreFichero;
    // The path is joined with "/". getDataInputStream and similar methods later replace it with
    // the absolute path.
    this.pathFichero = directorioFichero + "/" + nombreFichero;
    this.formatoFichero = formatoFichero;
    this.frecuenciaMuestreo = frecuenciaMuestreo;
    this.bytesDatos = bytesDatos;
    this.canales = canales;
    this.codificacion = codificacion;
    this.comprimir = comprimir;
  }

  /**
   * Constructor para escribir del objeto fichero.
   */
  public FicheroAudio(String pathFichero, FormatoFichero formatoFichero,
      int frecuenciaMuestreo, int bytesDatos, Codificacion codificacion, Canales canales,
      boolean comprimir) {
    // Splits the path into its absolute parent directory and file name. Example: "x/a.wav" gives
    // the absolute path of "x" and "a.wav".
    this(new File(pathFichero).getAbsoluteFile().getParentFile().getAbsolutePath() ,
        new File(pathFichero).getName(),
        formatoFichero,frecuenciaMuestreo, bytesDatos, codificacion, canales, comprimir);
  }

  public FormatoFichero getFormatoFichero() {
    return formatoFichero;
  }

  public Codificacion getCodificacion() {
    return codificacion;
  }

  public Canales getCanales() {
    return canales;
  }

  /**
   * Devuelve el numero de samples grabados en el fichero.
   * @return <b>int</b> numSamplesGrabados
   */
  public int getNumSamplesGrabados() {
    return numSamplesGrabados;
  }

  /**
   * Establece el numero de samples grabados en el fichero.
   * @param numSamplesGrabados
   */
  public void setNumSamplesGrabados(int numSamplesGrabados) {
    this.numSamplesGrabados = numSamplesGrabados;
  }

  /**
   * Devuelve el numero de samples leidos del fichero.
   * @return <b>int</b> numSamplesLeidos
   */
  public int getNumSamplesLeidos() {
    return numSamplesLeidos;
  }

  public int getFrecuenciaMuestreo() {
    return frecuenciaMuestreo;
  }

  /**
   * Devuelve los bytes de los datos del fichero de audio (no incluye el tamaño de la cabecera)
   */
  public int getBytesDatos() {
    return bytesDatos;
  }

  /**
   * Devuelve el directorio donde se almacena el fichero.
   * @return <b>String</b> Directorio donde se almacena el fichero.
   */
  public String getDirectorioFichero() {
    return directorioFichero;
  }

  /**
   * Devuelve el nombre del fichero.
   * @return <b>String</b> Nombre del fichero con extensión.
   */
  public String getNombreFichero() {
    return nombreFichero;
  }

  /**
   * Devuelve el path (directorio + nombre fichero) donde se almacena el fichero.
   * @return <b>String</b> Path fichero.
   */
  public String getPathFichero() {
    return pathFichero;
  }

  /**
   * Método para establecer la cabecera a añadir en el fichero CSV
   * @param cabeceraExtraCSV cabecera en formato String a añadir en el CSV
   */
  public void setCabeceraExtraCSV(String[] cabeceraExtraCSV) {
    this.cabeceraExtraCSV = cabeceraExtraCSV;
  }

  public String[] getCabeceraExtraCSV() {
    return cabeceraExtraCSV;
  }

  /**
   * Abre y devuelve el objeto stream correspondiente al formato de fichero elegido para leer
   * con DataInputStream los ficheros PCM y WAV y con BufferedReader los ficheros CSV
   * @return <b>Object</b> el stream devuelto dependiendo del formato del fichero.
   */
  public Object getStreamEntrada() {
    if (formatoFichero != null) {
      switch (formatoFichero) {
        case PCM:
          streamEntrada = getDataInputStream();
          break;
        case WAV:
          streamEntrada = getDataInputStream();
          try {
            saltaCabeceraWAV((DataInputStream)streamEntrada);
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        case CSV:
          streamEntrada = getFileReader();
          try {
            // The loop reads lines until one does not start with "#". That line is also consumed,
            // and it is the "Numero muestra;..." title line, so the next readLine returns the
            // first data row.
            saltaCabeceraCSV((BufferedReader)streamEntrada);
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        default:
          streamEntrada = null;
      }
    }
    /*Ponemos el número de samples leidos y de linea a 0 para poder controlar que
    * cuando se lea el siguiente sample sea el primero */
    numSamplesLeidos = 0;
    // Opening for reading keeps numSamplesGrabados, so the file can be read again.
    numLinea = 0;
    return streamEntrada;
  }

  /**
   * Crea y devuelve el stream por el que se accede al fichero.
   * @return <b>DataInputStream</b> Stream de acceso al fichero.
   */
  private DataInputStream getDataInputStream() {
    DataInputStream dis = null;
    try {
      File file = new File(pathFichero);
      pathFichero = file.getAbsolutePath();
      dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return dis;
  }

  private BufferedReader getFileReader() {
    BufferedReader fileReader = null;
    try {
      File file = new File(pathFichero);
      pathFichero = file.getAbsolutePath();
      fileReader = new BufferedReader(new FileReader(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return fileReader;
  }

  /**
   * Lee y asigna un valor short
   */
  public short leeShort() throws IOException {
    return leerShort(false, false);
  }

  /**
   * Lee y asigna un valor short, que podrá convertirse de estereo a mono poniendo a true
   * <b>convierteAMono</b>. Asimismo si se desea ponderar los valores poner a true
   * <b>ponderaMono</b>
   */
  public short leerShort(boolean convierteAMono, boolean ponderaMono) throws IOException {
    short valor = 0;
    boolean sumaCanales = false;

    // Reading opens the stream lazily on the first call.
    if (streamEntrada == null) {
      streamEntrada = getStreamEntrada();
    }

    if (canales == Canales.STEREO && convierteAMono) {
      sumaCanales = true;
    }

    switch (formatoFichero) {

      case PCM:

        if (!sumaCanales) {
          valor = ((DataInputStream)streamEntrada).readShort();
        } else {
          int valorTotal = 0;
          valorTotal = ((DataInputStream)streamEntrada).readShort();
          valorTotal += ((DataInputStream)streamEntrada).readShort();
          if (ponderaMono) {
            // Averaging keeps the result in range: 30000 and 30000 give 30000. Without it the int
            // sum is clamped: 60000 becomes 32767.
            valorTotal /= 2;
          } else {
            if (valorTotal > Short.MAX_VALUE) {
              valorTotal = Short.MAX_VALUE;
            } else {
              if (valorTotal < Short.MIN_VALUE) {
                valorTotal = Short.MIN_VALUE;
              }
            }
          }
          // The int cannot overflow, because two shorts add up to at most 65534 in absolute value.
          valor = (short)valorTotal;
          numSamplesLeidos ++;
        }

        break;

      case WAV:

        int valorTotal = 0;
        // WAV samples are stored little-endian, but DataInputStream reads big-endian. Each value
        // is therefore read unsigned and byte-swapped before use.
        valorTotal = ((DataInputStream)streamEntrada).readUnsignedShort();
        if (!sumaCanales) {
          valor = invierteShort(valorTotal);
        } else {
          valorTotal = invierteShort(valorTotal);
          int valorDer = ((DataInputStream)streamEntrada).readUnsignedShort();
          valorTotal += invierteShort(valorDer);
          if (ponderaMono) {
            valorTotal /= 2;
          }
          if (valorTotal > Short.MAX_VALUE) {
            valorTotal = Short.MAX_VALUE;
          } else {
            if (valorTotal < Short.MIN_VALUE) {
              valorTotal = Short.MIN_VALUE;
            }
          }
          valor = (short)valorTotal;
        }

        numSamplesLeidos ++;

        break;

      case CSV:

        String linea = ((BufferedReader)streamEntrada).readLine();

        if (linea == null) {
          // At end of a CSV file this method throws a plain IOException, not an EOFException.
          throw new IOException("Fin de fichero");
        } else {
          String [] campos = linea.split(";");
          valorTotal = 0;
          // Field 0 is the line number and is skipped. Without summing, each field overwrites
          // valor, so the last column of the line is returned.
          for (int i = 1; i < campos.length; i++) {
            if (!sumaCanales) {
              valor = Short.parseShort(campos[i]);
              numSamplesLeidos ++;
            } else {
              valorTotal += Short.parseShort(campos[i]);
              numSamplesLeidos ++;
            }
          }
          if (sumaCanales) {
            if (ponderaMono) {
              valorTotal /= 2;
            }
            if (valorTotal > Short.MAX_VALUE) {
              valorTotal = Short.MAX_VALUE;
            } else {
              if (valorTotal < Short.MIN_VALUE) {
                valorTotal = Short.MIN_VALUE;
              }
            }
            valor = (short)valorTotal;
          }
        }

        break;
    }

    return valor;
  }

  /**
   * Lee y asigna un valor float
   */
  public float leeFloat() throws IOException {
    return leerFloat(false, false);
  }

  /**
   * Lee y asigna un valor float, que podrá convertirse de estereo a mono poniendo a true
   * <b>convierteAMono</b>. Asimismo si se desea ponderar los valores poner a true
   * <b>ponderaMono</b>
   */
  public float leerFloat(boolean convierteAMono, boolean ponderaMono)
      throws IOException {

    // Dividing by 32768 maps -32768 to -1.0 and 32767 to about 0.99997.
    return leerShort(convierteAMono, ponderaMono) / 32768.0f;
  }


  /**
   * Lee un buffer de shorts del stream del fichero
   * @param buffer El buffer donde se guardan los shorts
   * @param tam El tamaño del buffer (en shorts)
   */
  public int leerBuffer(short[] buffer, int tam) {
    return leerBuffer(buffer, 0, tam, false, false);
  }

  /**
   * Lee un buffer de shorts del stream del fichero
   * @param buffer El buffer donde se guardan los shorts
   * @param offset El índice de inicio del buffer en el que se guarda el primer elemento leido
   * @param tam El tamaño del buffer (en shorts)
   */
  public int leerBuffer(short[] buffer, int offset, int tam) {
    return leerBuffer(buffer, offset, tam, false, false);
  }

  /**
   *
   * Lee un buffer de shorts del stream del fichero y lo escribe en un buffer circular.
   * Lee y asigna un buffer short, que podrá convertirse de estereo a mono poniendo a true
   * <b>convierteAMono</b>. Asimismo si se desea ponderar los valores poner a true
   * <b>ponderaMono</b>
   * @param buffer El buffer donde se guardan los shorts
   * @param offset El índice de inicio del buffer en el que se guarda el primer elemento leido
   * @param tam El tamaño del buffer (en shorts)
   */
  public int leerBuffer(short[] buffer, int offset, int tam, boolean convierteAMono,
      boolean ponderaMono) {
    int valor = 0;
    int elementosLeidos = 0;
    boolean sumaCanales = false;

    if (streamEntrada == null) {
      streamEntrada = getStreamEntrada();
    }

    if (canales == Canales.STEREO && convierteAMono) {
      sumaCanales = true;
    }

    int tamBuffer = buffer.length;
    int posBuffer = offset;

    switch (formatoFichero) {

      case PCM:

        try {
          while (elementosLeidos < tam) {

            if (!sumaCanales) {
              buffer[posBuffer] = (((DataInputStream)streamEntrada).readShort());
            } else {
              int valorTotal = 0;
              valorTotal = ((DataInputStream)streamEntrada).readShort();
              valorTotal += ((DataInputStream)streamEntrada).readShort();
              if (ponderaMono) {
                valorTotal /= 2;
              } else {
                if (valorTotal > Short.MAX_VALUE) {
                  valorTotal = Short.MAX_VALUE;
                } else {
                  if (valorTotal < Short.MIN_VALUE) {
                    valorTotal = Short.MIN_VALUE;
                  }
                }
              }
              buffer[posBuffer] = (short)valorTotal;
            }
            elementosLeidos ++;
            numSamplesLeidos ++;
            posBuffer ++;

            // The buffer is circular. If offset + tam goes past buffer.length, writing continues
            // at index 0 and overwrites earlier elements.
            if (posBuffer == tamBuffer) { // Si llegamos al final del buffer volvemos al principio
              posBuffer = 0;
            }
          }
        } catch (EOFException e) {
          // Fin de fichero: se devuelven los elementos leidos hasta ahora
        } catch (IOException e) {
          e.printStackTrace();
        }

        break;

      case WAV:

        posBuffer = offset;

        while (elementosLeidos < tam) {
          try {
            valor = ((DataInputStream)streamEntrada).readUnsignedShort();
            if (!sumaCanales) {
              buffer[posBuffer] = invierteShort(valor);
            } else {
              int valorTotal = 0;
              valorTotal = invierteShort(valor);
              valorTotal += invierteShort(((DataInputStream)streamEntrada).readUnsignedShort());
              if (ponderaMono) {
                valorTotal /= 2;
              }
              if (valorTotal > Short.MAX_VALUE) {
                valorTotal = Short.MAX_VALUE;
              } else {
                if (valorTotal < Short.MIN_VALUE) {
                  valorTotal = Short.MIN_VALUE;
                }
              }
              buffer[posBuffer] = (short)valorTotal;
            }

            elementosLeidos ++;
            numSamplesLeidos ++;
            posBuffer ++;

            if (posBuffer == tamBuffer) { // Si llegamos al final del buffer volvemos al principio
              posBuffer = 0;
            }

          } catch (EOFException e) {
            // Fin de fichero: se devuelven los elementos leidos hasta ahora
            break;
          } catch (IOException e) {
            e.printStackTrace();
            break;
          }
        }

        break;

      case CSV:

        posBuffer = offset;

        while (elementosLeidos < tam) {
          try {
            String linea = ((BufferedReader)streamEntrada).readLine();

            if (linea != null) {
              String [] campos = linea.split(";");
              valor = 0;
              for (int i = 1; i < campos.length; i++) {
                if (!sumaCanales) {
                  buffer[posBuffer] = (Short.parseShort(campos[i]));
                  elementosLeidos ++;
                  numSamplesLeidos ++;
                  posBuffer ++;

                  if (posBuffer == tamBuffer) { // Si llegamos al final del buffer volvemos al principio
                    posBuffer = 0;
                  }
                } else {
                  // In sum mode every sample column of the line adds into one value. That value
                  // becomes a single output element below.
                  valor += Short.parseShort(campos[i]);
                  numSamplesLeidos ++;
                }
              }
              if (sumaCanales) {
                if (ponderaMono) {
                  valor /= 2;
                }
                if (valor > Short.MAX_VALUE) {
                  valor = Short.MAX_VALUE;
                } else {
                  if (valor < Short.MIN_VALUE) {
                    valor = Short.MIN_VALUE;
                  }
                }
                buffer[posBuffer] = (short)valor;
                elementosLeidos ++;
                posBuffer ++;

                if (posBuffer == tamBuffer) { // Si llegamos al final del buffer volvemos al principio
                  posBuffer = 0;
                }
              }
            } else {
              // A null line is end of file. The count read so far is returned.
              break;
            }
          } catch (IOException e) {
            e.printStackTrace();
            break;
          }
        }

        break;
    }

    return elementosLeidos;
  }

  /**
   * Cierre del stream de entrada del fichero.
   */
  public void cierraStreamEntrada() {
    if (streamEntrada != null) {
      switch (formatoFichero) {
        case PCM:
        case WAV:
          try {
            ((DataInputStream)streamEntrada).close();
            // Clearing the field makes the next read open the file again from the start.
            streamEntrada = null;
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        case CSV:
          try {
            ((BufferedReader)streamEntrada).close();
            streamEntrada = null;
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Se salta la cabecera al leer un fichero original en formato WAV
   */
  private void saltaCabeceraWAV(DataInputStream dis) throws IOException {
    // 44 bytes is the fixed header length that insertaCabeceraWAV writes, so reading starts at the
    // first sample.
    byte[] cabeceraWAV = new byte[44];
    dis.read(cabeceraWAV, 0, cabeceraWAV.length);
  }

  /**
   * Se salta la cabecera al leer un fichero original en formato CSV
   */
  private void saltaCabeceraCSV(BufferedReader br) throws IOException {
    while (((BufferedReader)streamEntrada).readLine().substring(0, 1).equals("#")); // No se hace nada
  }

  /**
   * Lee el fichero y devuelve los samples en un array de *short*.
   * @return array de short que contiene los samples
   */
  public short[] leeAShort() {
    short [] samples = null;

    try {
      // The count comes from setNumSamplesGrabados or from an earlier write through this object,
      // and it counts every channel.
      int numSamples = getNumSamplesGrabados();  // Número de samples de los dos canales
      boolean convierteMono = false; // Indica si habrá que convertir o procesar el stream
      int pos = 0;
      boolean finFichero = false;

      if (getCanales() != Canales.MONO) {
        convierteMono = true;
        // With convierteMono, each left/right pair yields one sample. Example: 2000 stored shorts
        // give a 1000-element array.
        numSamples = numSamples / 2;
      }

      samples = new short [numSamples];

      while (!finFichero) {
        // Reads straight into the result array. Because of the wrap, any samples beyond numSamples
        // start again at index 0. ponderaMono averages the two channels.
        int framesLeidos = leerBuffer(samples, pos, 4096, convierteMono, true);
        // A short read is treated as end of file. A file whose length is an exact multiple of 4096
        // needs one more call, which returns 0.
        if (framesLeidos != 4096) {
          finFichero = true;
        } else {
          pos += framesLeidos;
        }
      }

      cierraStreamEntrada();

    } catch(Exception e) {
      System.err.println("Excepción al leer fichero de audio");
      System.err.println(e);
      e.printStackTrace();
    }

    return samples;
  }

  /**
   * Lee el fichero y devuelve los samples en un array de *float*
   * normalizado entre +1.0 y -1.0, dividiendo cada sample entre 32768.
   * @return array de float que contiene los samples
   */
  public float[] leeAFloat() {
    float [] samples = null;

    try {
      short [] buffer = new short[4096];

      int numSamples = getNumSamplesGrabados();  // Número de samples de los dos canales
      boolean convierteMono = false; // Indica si habrá que convertir o procesar el stream
      int pos = 0;
      boolean finFichero = false;


      if (getCanales() != Canales.MONO) {
        convierteMono = true;
        numSamples = numSamples / 2;
      }

      samples = new float [numSamples];

      while (!finFichero) {
        // A fixed 4096 scratch buffer is read from position 0 each time and then copied to the end
        // of the result.
        int framesLeidos = leerBuffer(buffer, 0, 4096, convierteMono, true);
        if (framesLeidos != 4096) {
          finFichero = true;
        }
        if (framesLeidos != 0) {
          for (int i = 0; i < framesLeidos; i++, pos++) {
            samples[pos] = (buffer[i] / 32768.0f);
          }
        }
      }

      cierraStreamEntrada();

    } catch(Exception e) {
      System.err.println("Excepción al leer fichero de audio");
      System.err.println(e);
      e.printStackTrace();
    }

    return samples;
  }

  /**
   * Método privado utilizado para crear el directorio de salida de los ficheros
   */
  private void preparaDirectorioSalida() {
    File dir = new File(directorioFichero);
    if (!dir.exists()) {
      dir.mkdirs();
      try {
        // Runs the external chmod command, only when the directory did not exist before. A failure
        // to run it is only printed.
        Runtime.getRuntime().exec(new String[] {"chmod", "755", directorioFichero});
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Crea y devuelve el stream por el que se accede al fichero.
   * @return <b>stream</b> Stream de acceso al fichero.
   */
  private Object getStreamSalida() {
    if (formatoFichero != null) {
      // Preparamos el directorio de salida de ficheros, si hiciera falta
      preparaDirectorioSalida();
      switch (formatoFichero) {
        case PCM:
          streamSalida = getDataOutputStream();
          break;
        case WAV:
          streamSalida = getDataOutputStream();
          // When the size is known at open, the header uses bytesDatos and not the number of
          // shorts actually written afterwards.
          if (bytesDatos != 0) { // Si conocemos desde el principio los bytes del fichero
                             // La cabecera se inserta justo después de crear el DataOutputStream
            insertaCabeceraWAV((DataOutputStream)streamSalida, bytesDatos);
          }
          break;
        case CSV:
          streamSalida = getFileWriter();
          insertaCabeceraCSV((BufferedWriter)streamSalida);
          break;
        default:
          streamSalida = null;
      }
    }
    /*Ponemos el numbero de samples grabados y el numero de linea a 0
      para poder controlar que cuando se grabe la sigueinte muestra,
      sea la primera del fichero */
    numSamplesGrabados = 0;
    // The counters restart, so CSV line numbers start at 1 in every new file.
    numLinea = 0;
    return streamSalida;
  }

  /**
   * Crea y devuelve el stream por el que se accede al fichero.
   * @return <b>stream</b> Stream de acceso al fichero.
   */
  private DataOutputStream getDataOutputStream() {
    DataOutputStream dos = null;
    try {
      // El proceso de creación del stream para escribir en el fichero de salida
      File file = new File(pathFichero);
      pathFichero = file.getAbsolutePath();
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return dos;
  }

  private BufferedWriter getFileWriter() {
    BufferedWriter fileWriter = null;
    File file;
    try {
      // El proceso de creación del stream para escribir en el fichero de salida
      file = new File(pathFichero);
      pathFichero = file.getAbsolutePath();
      fileWriter = new BufferedWriter(new FileWriter(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return fileWriter;
  }

  public void escribeBuffer(short[] buffer, int tam) {
    escribeBuffer(buffer, 0, tam);
  }

  /**
   * Graba un buffer de samples (un array de *short*) en el fichero de datos.
   * @param buffer buffer de samples grabados que se grabarán en el fichero de datos.
   * @param offset offset dentro del buffer
   * @param tam tamaño del buffer
   */
  public void escribeBuffer(short[] buffer, int offset, int tam) {
    StringBuilder sb;
    // Writing opens the stream lazily on the first call. This also writes any header.
    if (streamSalida == null) {
      streamSalida = getStreamSalida();
    }

    switch (formatoFichero) {
      case PCM:
        for (int i = offset; i < offset + tam; i++) {
          try {
            ((DataOutputStream)streamSalida).writeShort(buffer[i]);
            numSamplesGrabados ++;
          } catch (Exception e) {
            e.printStackTrace();
            break;
          }
        }
        break;
      case WAV:
        for (int i = offset; i < offset + tam; i++) {
          try {
            ((DataOutputStream)streamSalida).write(shortToByteArray(buffer[i]));
            numSamplesGrabados ++;
          } catch (Exception e) {
            e.printStackTrace();
            break;
          }
        }
        break;
      case CSV:
        for (int i = offset; i < offset + tam; i++) {
          try {
            sb = new StringBuilder();
            // Line numbers start at 1 and form the first column. Readers skip that column by
            // starting at field 1.
            numLinea ++;
            sb.append(numLinea);
            sb.append(";");
            sb.append(buffer[i]);
            numSamplesGrabados ++;
            if (canales == Canales.STEREO) {
              sb.append(";");
              // Stereo CSV takes two consecutive buffer entries per line, as interleaved
              // left/right values. The loop index advances an extra step.
              i++;
              sb.append(buffer[i]);
              numSamplesGrabados ++;
            }
            sb.append("\n");
            ((BufferedWriter)streamSalida).append(sb);
          } catch (Exception e) {
            e.printStackTrace();
            break;
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Cierre del stream del fichero.
   */
  public void cierraStreamSalida() {
    if (streamSalida != null) {
      switch (formatoFichero) {
        case PCM:
          try {
            ((DataOutputStream)streamSalida).flush();
            ((DataOutputStream)streamSalida).close();
            // Sets the closed file to permissions 644 with the external chmod command.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", pathFichero});
            streamSalida = null;
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        case WAV:
          try {
            ((DataOutputStream)streamSalida).flush();
            ((DataOutputStream)streamSalida).close();
            Runtime.getRuntime().exec(new String[] {"chmod", "644", pathFichero});
            streamSalida = null;
            // A bytesDatos of 0 means no header was written when the file was opened.
            if (bytesDatos == 0) {
              // Si el fichero de salida no tiene cabecera definida tendremos que escribirla ahora.
              // Como no podemos hacer un "insert" en un fichero, renombramos el fichero,
              // creamos el fichero correcto con la cabecera y copiamos los datos desde el
              // renombrado. Al final se borra el fichero provisional
              File fileTmp = new File(pathFichero + ".tmp");
              // Moves the written data aside so that getDataOutputStream, which uses pathFichero,
              // creates the file again from empty with the header in front.
              new File(pathFichero).renameTo(fileTmp);

              DataOutputStream dos = getDataOutputStream();
              // Escribimos la cabecera
              insertaCabeceraWAV(dos, numSamplesGrabados * codificacion.getBitsPorSample() / 8);
              DataInputStream dis = new DataInputStream(
                  new BufferedInputStream(new FileInputStream(fileTmp)));
              // Y copiamos los datos
              try {
                for(;;) {  // Leeremos hasta producir error de fin de fichero
                  // Copies two bytes at a time exactly as they are. The samples were already
                  // written low byte first, so no byte swap is needed here.
                  dos.writeShort(dis.readShort());
                }
              } catch (EOFException e) {
                dos.flush();
                dos.close();
                dis.close();
                fileTmp.delete();
              }
            }
            // The file may have been recreated above, so permissions are set again.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", pathFichero});
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        case CSV:
          try {
            ((BufferedWriter)streamSalida).flush();
            ((BufferedWriter)streamSalida).close();
            streamSalida = null;
            Runtime.getRuntime().exec(new String[] {"chmod", "644", pathFichero});
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
      // After this block pathFichero and getPathFichero point to the .zip file, and the
      // uncompressed file has been deleted.
      if (comprimir) {
        try {
          String pathFicheroComprimido = pathFichero + ".zip";
          Compresor.comprime(pathFichero, pathFicheroComprimido);
          Runtime.getRuntime().exec(new String[] {"chmod", "644", pathFicheroComprimido});
          (new File(pathFichero)).delete();
          pathFichero = pathFicheroComprimido;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Inserta cabecera en un fichero con un formato WAV.
   */
  private void insertaCabeceraWAV(DataOutputStream dos, int tamDatos) {
    // Supuestos dado el entorno en el que trabajamos:
    int subChunk1Size = 16;    // PCM

    // El tamaño de los datos (data) serán los del canal 1 y el canal 2 sumados
    int subChunk2Size = tamDatos;
    // Tamaño del paquete RIFF con header y datos.
    int chunkSize = subChunk2Size + 8 + 28;

    try {
      //Cabecera:
      dos.writeBytes("RIFF");
      dos.write(intToByteArray(chunkSize), 0, 4);
      dos.writeBytes("WAVE");
      dos.writeBytes("fmt ");
      dos.write(intToByteArray(subChunk1Size), 0, 4);
      dos.write(shortToByteArray(((short)(1))), 0, 2); // El audio es PCM
      dos.write(shortToByteArray(((short)(canales.getNumCanales()))), 0, 2);
      dos.write(intToByteArray(frecuenciaMuestreo), 0, 4);
      // Byte rate is rate × channels × bytes per sample. Example: 44100 × 2 × 16/8 = 176400.
      dos.write(intToByteArray(frecuenciaMuestreo * canales.getNumCanales() *
          codificacion.getBitsPorSample() / 8), 0, 4);
      // Block align is the bytes in one frame of all channels. Example: 2 × 16/8 = 4.
      dos.write(shortToByteArray(
          ((short)(canales.getNumCanales() * codificacion.getBitsPorSample() / 8))), 0, 2);
      dos.write(shortToByteArray(((short)(codificacion.getBitsPorSample()))), 0, 2);
      dos.writeBytes("data");
      dos.write(intToByteArray(tamDatos), 0, 4);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Inserta cabecera en un fichero con un formato CSV.
   */
  private void insertaCabeceraCSV(BufferedWriter bw) {
    try {
      if (cabeceraExtraCSV != null) {
        for (int i = 0; i < cabeceraExtraCSV.length; i++) {
          bw.write("# ");
          bw.write(cabeceraExtraCSV[i]);
          bw.newLine();
        }
      }
      // The formula uses the value in the first column. Example: at 8000 Hz, sample 9 is at (8 ×
      // 1000)/8000 = 1 ms.
      bw.write("# Si desea calcular el instante de reproduccion de cada muestra aplique "
          + "la siguiente formula: ((Numero muestra-1) * 1000)/" + frecuenciaMuestreo + " (ms)");
      bw.newLine();
      bw.write("Numero muestra;");
      if (canales == Canales.MONO) {
        bw.write("Amplitud");
      } else {
        // The title line has no "#" prefix. saltaCabeceraCSV relies on that to stop skipping.
        bw.write("Amplitud Izq; Amplitud Der");
      }
      bw.newLine();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Función estática para fusionar dos ficheros de audio.
   * La función hace la fusión sumando los valores de cada sample de ambos ficheros.
   * El resultado se devuelve en un nuevo objeto <code>FicheroAudio</code>
   * @param directorioFicheroSalida Directorio donde se guardará el fichero fusionado
   * @param nombreFicheroSalida Nombre a dar al fichero fusionado
   * @param ficheroAudio1 fichero a fusionar (puede tener formato CSV, PCM o WAV)
   * @param ficheroAudio2 fichero a fusionar (puede tener formato CSV, PCM o WAV, igual que ficheroAudio1)
   * @param comprimir indicado si se comprimirá el fichero o no.
   * @return el fichero de audio fusionado
   * @throws Exception si los ficheros son incompatibles o no pueden leerse
   */
  public static FicheroAudio fusiona(String directorioFicheroSalida, String nombreFicheroSalida,
      FicheroAudio ficheroAudio1, FicheroAudio ficheroAudio2, boolean comprimir) throws Exception {

    FicheroAudio ficheroSalida;
    FormatoFichero formatoFichero = ficheroAudio1.getFormatoFichero();
    Canales canales = ficheroAudio1.getCanales();
    Codificacion codificacion = ficheroAudio1.getCodificacion();
    int frecuenciaMuestreo = ficheroAudio1.getFrecuenciaMuestreo();
    int numSamplesGrabados = ficheroAudio1.getNumSamplesGrabados();
    int bytesDatos = ficheroAudio1.getBytesDatos();

    // Both inputs must match in format, channels, coding, sample rate and bytesDatos, since the
    // output takes all of them from the first file.
    if (formatoFichero != ficheroAudio2.getFormatoFichero()
        || canales != ficheroAudio2.getCanales()
        || codificacion != ficheroAudio2.getCodificacion()
        || frecuenciaMuestreo != ficheroAudio2.getFrecuenciaMuestreo()
        || bytesDatos != ficheroAudio2.getBytesDatos()) {
      throw new Exception("Error en la fusión de ficheros de audio: "
          + "Formatos de ficheros incompatibles entre si.");
    }
    if (numSamplesGrabados != ficheroAudio2.getNumSamplesGrabados()) {
      throw new Exception("Error en la fusión de ficheros de audio: "
          + "El número de samples de los dos ficheros tiene que coincidir.");
    }

    ficheroSalida = new FicheroAudio(directorioFicheroSalida,
        nombreFicheroSalida, formatoFichero,
        frecuenciaMuestreo, bytesDatos, codificacion, canales,
        comprimir);
    // The output CSV repeats the first file's extra "#" lines.
    ficheroSalida.setCabeceraExtraCSV(ficheroAudio1.getCabeceraExtraCSV());

    int elementosLeidos1;
    short [] buffer1 = new short[1024];
    short [] buffer2 = new short [1024];
    short [] buffer = new short [1024];

    do {
      // Both files are read in step. The loop ends on the first block shorter than 1024.
      elementosLeidos1 = ficheroAudio1.leerBuffer(buffer1, 1024);
      int elementosLeidos2 = ficheroAudio2.leerBuffer(buffer2, 1024);
      if (elementosLeidos1 != elementosLeidos2) {
        throw new Exception("Error en la fusión de ficheros de audio: "
            + "no pudo leerse correctamente de uno de los dos ficheros");
      }
      for (int i = 0; i < elementosLeidos1; i++) {
        // The sum is done in int and then clamped. Example: 20000 + 20000 = 40000 is stored as
        // 32767.
        int valor = buffer1[i] + buffer2[i];
        if (valor > Short.MAX_VALUE) { // sound in the upper limit will be saturated
          valor = Short.MAX_VALUE;
        } else if (valor < Short.MIN_VALUE) {  // sound in the lower limit will be saturated
          valor = Short.MIN_VALUE;
        }
        buffer[i] = (short)valor;
      }
      // The first call opens the output. This creates the directory and writes the WAV or CSV
      // header.
      ficheroSalida.escribeBuffer(buffer, elementosLeidos1);
    } while (elementosLeidos1 == 1024);


    // The output must be closed here. Otherwise a WAV opened with bytesDatos 0 never gets its
    // header, and buffered data is not flushed.
    ficheroSalida.cierraStreamSalida();
    ficheroAudio1.cierraStreamEntrada();
    ficheroAudio2.cierraStreamEntrada();

    return ficheroSalida;
  }

  //-----------------------------------------------------------------------
  // METODOS DE APOYO
  //-----------------------------------------------------------------------
  /**
   * Necesario para poder escribir el fichero tipo WAV con la cabecera correcta en Little-Endian
   */
  private static byte[] intToByteArray(int i) {
    byte b[] = new byte[4];
    // Little-endian: lowest byte first. Example: 44100 = 0x0000AC44 gives {0x44, 0xAC, 0x00,
    // 0x00}.
    b[0] = (byte) (i & 0x00FF);
    b[1] = (byte) ((i >> 8) & 0x000000FF);
    b[2] = (byte) ((i >> 16) & 0x000000FF);
    b[3] = (byte) ((i >> 24) & 0x000000FF);
    return b;
  }

  /**
   * Necesario para poder escribir el fichero tipo WAV con la cabecera correcta en Little-Endian
   */
  public static byte[] shortToByteArray(short data) {
    // Low byte first. Example: 0x1234 gives {0x34, 0x12}, and -1 gives {0xFF, 0xFF}.
    return new byte[]{(byte)(data & 0xff),(byte)((data >>> 8) & 0xff)};
  }

  /**
   * Método para invertir la palabra de un short. Se usa para convertir (short) Little-Endian en
   * (short) Big-Endian
   */
  public static short invierteShort(int entrada) {
    // Swaps the two bytes of the 16-bit value. readUnsignedShort gives 0..65535, so the >>> 8
    // yields only the high byte. Example: the file bytes 0x34, 0x12 are read big-endian as 0x3412
    // and come back as 0x1234 (4660). The final cast restores the sign, so 0xFFFF becomes -1.
    return (short)(((entrada & 0xFF) << 8) + (entrada >>> 8));
  }
}
