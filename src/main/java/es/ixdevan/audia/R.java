package es.ixdevan.audia;

/** Clase principal de recursos
 */
public final class R {
	
	/** Clase definida para los atributos
	 */
	public static final class attr {
	}
	
	/** Clase para las dimensiones
	 */
	public static final class dimen {
		/** Margen horizontal de la actividad
		 */
		public static final int activity_horizontal_margin = 0x7f040000;
		/** Margen vertical de la actividad
		 */
		public static final int activity_vertical_margin = 0x7f040001;
	}
	
	/** Clase con los recursos Drawable
	 */
	public static final class drawable {
		/** Icono Abortar
		 */
		public static final int abortar = 0x7f020000;
		/** Icono Activar
		 */
		public static final int activar = 0x7f020001;
		/** Icono Altavoz Derecho
		 */
		public static final int altavozder = 0x7f020002;
		/** Icono Altavoz Izquierdo
		 */
		public static final int altavozizq = 0x7f020003;
		/** Icono Ayuda
		 */
		public static final int ayuda = 0x7f020004;
		/** Icono Barrido Frecuencias
		 */
		public static final int barridofrecuencias = 0x7f020005;
		/** Icono Batidos
		 */
		public static final int batidos = 0x7f020006;
		/** Definicion del borde
		 */
		public static final int borde = 0x7f020007;
		/** Icono Calendario
		 */
		public static final int calendario = 0x7f020008;
		/** Icono Calibrar
		 */
		public static final int calibrar = 0x7f020009;
		/** Icono Comenzar Aplicacion
		 */
		public static final int comenzaraplicacion = 0x7f02000a;
		/** Icono Configuracion
		 */
		public static final int configuracion = 0x7f02000b;
		/** Icono Continuar
		 */
		public static final int continuar = 0x7f02000c;
		/** Icono Cuadricula 
		 */
		public static final int cuadricula = 0x7f02000d;
		/** Icono Curvas
		 */
		public static final int curvas = 0x7f02000e;
		/** Icono Desactivar
		 */
		public static final int desactivar = 0x7f02000f;
		/** Icono Efecto Doppler
		 */
		public static final int doppler = 0x7f020010;
		/** Icono Email 
		 */
		public static final int email = 0x7f020011;
		/** Icono Pausar
		 */
		public static final int epausa = 0x7f020012;
		/** Icono Play
		 */
		public static final int eplay = 0x7f020013;
		/** Icono Estado Escuchado
		 */
		public static final int escuchado = 0x7f020014;
		/** Icono Estado NO Escuchado
		 */
		public static final int escuchadobn = 0x7f020015;
		/** Icono Escudo UVa
		 */
		public static final int escudouva = 0x7f020016;
		/** Icono Espectrometro
		 */
		public static final int espectrometro = 0x7f020017;
		/** Icono Esquinas 
		 */
		public static final int esquinasredondeadas = 0x7f020018;
		/** Icono Esquinas 
		 */
		public static final int esquinasredondeadascopy = 0x7f020019;
		/** Icono Experiencias
		 */
		public static final int experiencias = 0x7f02001a;
		/** Icono Fondo
		 */
		public static final int fondo = 0x7f02001b;
		/** Icono Generador de Onda de Sonora
		 */
		public static final int generadorondasonora = 0x7f02001c;
		/** Icono Generar
		 */
		public static final int generar = 0x7f02001d;
		/** Icono Grabadora de Sonido
		 */
		public static final int grabadora = 0x7f02001e;
		/** Icono Grabar
		 */
		public static final int grabar = 0x7f02001f;
		/** Icono Grafica
		 */
		public static final int grafica = 0x7f020020;
		/** Icono Grafica Espectro
		 */
		public static final int graficaespectro = 0x7f020021;
		/** Icono Guardar
		 */
		public static final int guardar = 0x7f020022;
		/** Icono Guardar Blanco y Negro
		 */
		public static final int guardarbn = 0x7f020023;
		/** Icono Guardar Grande
		 */
		public static final int guardarg = 0x7f020024;
		/** Icono Herramientas
		 */
		public static final int herramientas = 0x7f020025;
		/** Logo de aplicacion de Android
		 */
		public static final int ic_launcher = 0x7f020026;
		/** Icono Aplicacion
		 */
		public static final int iconoaudia = 0x7f020027;
		/** Icono Ignorar
		 */
		public static final int ignorar = 0x7f020028;
		/** Icono Iniciar Experiencia
		 */
		public static final int iniciarexperiencia = 0x7f020029;
		/** Icono Interferencias
		 */
		public static final int interferencias = 0x7f02002a;
		/** Icono Lineas
		 */
		public static final int lineas = 0x7f02002b;
		/** Icono menu
		 */
		public static final int menu = 0x7f02002c;
		/** Icono Nombre Aplicacion
		 */
		public static final int nombreaplicacion = 0x7f02002d;
		/** Icono Ok
		 */
		public static final int ok = 0x7f02002e;
		/** Icono Ondas Estacionarias
		 */
		public static final int ondasestacionarias = 0x7f02002f;
		/** Icono Opciones
		 */
		public static final int opciones = 0x7f020030;
		/** Icono Papelera
		 */
		public static final int papelera = 0x7f020031;
		/** Icono pausa
		 */
		public static final int pausa = 0x7f020032;
		/** Icono Plantilla de Test Alta
		 */
		public static final int plantillatestalta = 0x7f020033;
		/** Icono Plantilla de Test Editar
		 */
		public static final int plantillatesteditar = 0x7f020034;
		/** Icono Progreso
		 */
		public static final int progressbar = 0x7f020035;
		/** Icono Reiniciar
		 */
		public static final int reiniciar = 0x7f020036;
		/** Definicion de Relleno
		 */
		public static final int relleno = 0x7f020037;
		/** Icono Resultados
		 */
		public static final int resultados = 0x7f020038;
		/** Icono Sonometro
		 */
		public static final int sonometro = 0x7f020039;
		/** Icono Tabla
		 */
		public static final int tabla = 0x7f02003a;
		/** Icono Test
		 */
		public static final int test = 0x7f02003b;
		/** Icono Test Editar
		 */
		public static final int testeditar = 0x7f02003c;
		/** Icono Test Editar con el audiometro no calibrado
		 */
		public static final int testeditarnocalibrado = 0x7f02003d;
		/** Icono Usuario Alta
		 */
		public static final int usuarioalta = 0x7f02003e;
		/** Icono Usuario Editar
		 */
		public static final int usuarioeditar = 0x7f02003f;
	}
	
	/** Clase con los ID
	 */
	public static final class id {
		/** ID Boton Abortar
		 */
		public static final int BtnAbortar = 0x7f080028;
		/** ID Boton Aceptar
		 */
		public static final int BtnAceptar = 0x7f08000a;
		/** ID Boton Alta Plantillas de Test
		 */
		public static final int BtnAltaPlantillaTest = 0x7f080123;
		/** ID Boton Alta Usuarios
		 */
		public static final int BtnAltaUsuario = 0x7f08012d;
		/** ID Boton Altavoz
		 */
		public static final int BtnAltavoz = 0x7f08008e;
		/** ID Boton Anadir Frecuencias
		 */
		public static final int BtnAnadirFrecuencia = 0x7f08003c;
		/** ID Boton Audiometrias
		 */
		public static final int BtnAudiometria = 0x7f0800fe;
		/** ID Boton Ayuda
		 */
		public static final int BtnAyuda = 0x7f08000d;
		/** ID Boton Barrido de Frecuencias
		 */
		public static final int BtnBarridoFrecuencias = 0x7f0800ed;
		/** ID Boton Batidos
		 */
		public static final int BtnBatidos = 0x7f0800f4;
		/** ID Boton Calendario
		 */
		public static final int BtnCalendario = 0x7f0800e5;
		/** ID Boton Calibracion
		 */
		public static final int BtnCalibracion = 0x7f080101;
		/** ID Boton Cancelar
		 */
		public static final int BtnCancelar = 0x7f080064;
		/** ID Boton Comenzar
		 */
		public static final int BtnComenzar = 0x7f080027;
		/** ID Boton Comenzar Aplicacion
		 */
		public static final int BtnComenzarAplicacion = 0x7f080004;
		/** ID Boton Configuracion
		 */
		public static final int BtnConfiguracion = 0x7f080102;
		/** ID Boton Contunar
		 */
		public static final int BtnContinuar = 0x7f0800a6;
		/** ID Boton Control
		 */
		public static final int BtnControl = 0x7f0800b1;
		/** ID Boton Cuadricula
		 */
		public static final int BtnCuadricula = 0x7f080069;
		/** ID Boton Curva de Respuesta en Frecuencia
		 */
		public static final int BtnCurvaRespuestaFrecuencia = 0x7f08002a;
		/** ID Boton Curvas
		 */
		public static final int BtnCurvas = 0x7f0800ec;
		/** ID Boton dB
		 */
		public static final int BtnDB = 0x7f0800b4;
		/** ID Boton Doppler
		 */
		public static final int BtnDoppler = 0x7f0800f3;
		/** ID Boton Editar
		 */
		public static final int BtnEditar = 0x7f080037;
		/** ID Boton Editar Plantillas de Test
		 */
		public static final int BtnEditarPlantillaTest = 0x7f0800b7;
		/** ID Boton Editar Test
		 */
		public static final int BtnEditarTest = 0x7f0800bb;
		/** ID Boton Editar Usuario
		 */
		public static final int BtnEditarUsuario = 0x7f0800be;
		/** ID Boton Eliminar
		 */
		public static final int BtnEliminar = 0x7f080029;
		/** ID Boton Email
		 */
		public static final int BtnEmail = 0x7f080067;
		/** ID Boton Escuchado
		 */
		public static final int BtnEscuchado = 0x7f0800a8;
		/** ID Boton Espectro de Frecuencias
		 */
		public static final int BtnEspectroFrecuencias = 0x7f0800f9;
		/** ID Boton Experiencias
		 */
		public static final int BtnExperiencias = 0x7f080100;
		/** ID Boton Generador Onda Sonora
		 */
		public static final int BtnGeneradorOndaSonora = 0x7f0800fa;
		/** ID Boton Generador
		 */
		public static final int BtnGenerar = 0x7f080020;
		/** ID Boton Grabadora de Sonido
		 */
		public static final int BtnGrabadoraSonido = 0x7f0800fb;
		/** ID Boton Grabar
		 */
		public static final int BtnGrabar = 0x7f080022;
		/** ID Boton Grafica
		 */
		public static final int BtnGrafica = 0x7f080129;
		/** ID Boton Grafica Espectro
		 */
		public static final int BtnGraficaEspectro = 0x7f08011d;
		/** ID Boton Guardar
		 */
		public static final int BtnGuardar = 0x7f080021;
		/** ID Boton Herramientas
		 */
		public static final int BtnHerramientas = 0x7f0800ff;
		/** ID  Boton Ignorar
		 */
		public static final int BtnIgnorar = 0x7f0800a7;
		/** ID Boton Iniciar Experiencia
		 */
		public static final int BtnIniciarExperiencia = 0x7f0800a1;
		/** ID Boton interferencias
		 */
		public static final int BtnInterferencias = 0x7f0800f5;
		/** ID Boton Lineas
		 */
		public static final int BtnLineas = 0x7f08006a;
		/** ID Boton Menu Principal
		 */
		public static final int BtnMenuPrincipal = 0x7f0800ef;
		/** ID Boton MicrofonoActivo
		 */
		public static final int BtnMicrofono = 0x7f08008c;
		/** ID Boton Mostrar Valores
		 */
		public static final int BtnMostrarValores = 0x7f08011a;
		/** ID Boton OK Altavoz
		 */
		public static final int BtnOkAltavoz = 0x7f08008f;
		/** ID Boton OK Microfono
		 */
		public static final int BtnOkMicro = 0x7f08008d;
		/** ID Boton Ondas Estacionarias
		 */
		public static final int BtnOndasEstacionarias = 0x7f0800f2;
		/** ID Boton Opciones
		 */
		public static final int BtnOpciones = 0x7f0800b2;
		/** ID Boton Papelera
		 */
		public static final int BtnPapelera = 0x7f0800b8;
		/** ID Boton Parar
		 */
		public static final int BtnParar = 0x7f080074;
		/** ID Boton Pausar
		 */
		public static final int BtnPausa = 0x7f0800a5;
		/** ID Boton Registrar
		 */
		public static final int BtnRegistrar = 0x7f08013e;
		/** ID Boton Reiniciar
		 */
		public static final int BtnReiniciar = 0x7f08013f;
		/** ID Boton Resultados
		 */
		public static final int BtnResultados = 0x7f0800ee;
		/** ID Boton Sonometro
		 */
		public static final int BtnSonometro = 0x7f0800f8;
		/** ID Boton Tabla
		 */
		public static final int BtnTabla = 0x7f0800b3;
		/** ID Boton Texto
		 */
		public static final int BtnTexto = 0x7f08006f;
		/** ID Checkbox Alternancia
		 */
		public static final int ChbAlternancia = 0x7f08008a;
		/** ID Checkbox Test
		 */
		public static final int ChbTest = 0x7f0800ba;
		/** ID Logo Universidad Valladolid
		 */
		public static final int EscudoUva = 0x7f080001;
		/** ID Frame Espectro
		 */
		public static final int FrameEspectro = 0x7f0800b0;
		/** ID Frame Grafica del Espectro
		 */
		public static final int FrameExperienciasEspectro = 0x7f08011b;
		/** ID Frame Grafica de Resultados Experiencias
		 */
		public static final int FrameGrafica = 0x7f080068;
		/** ID Frame Leyenda
		 */
		public static final int FrameLeyenda = 0x7f08006c;
		/** ID Frame Control Sonometro
		 */
		public static final int FrameSonometro = 0x7f080140;
		/** ID Imagen Altavoz Derecho
		 */
		public static final int ImgAltavozDer = 0x7f0800ad;
		/** ID Imagen Altavoz Izquierdo
		 */
		public static final int ImgAltavozIzq = 0x7f0800ab;
		/** ID Texto Informativo Altavoz
		 */
		public static final int LblAltavoz = 0x7f080025;
		/** ID Texto Descripcion Altavoz
		 */
		public static final int LblAltavozDesc = 0x7f0800ac;
		/** ID Texto Alumno
		 */
		public static final int LblAlumno = 0x7f080005;
		/** ID Texto Ayuda
		 */
		public static final int LblAyuda = 0x7f080008;
		/** ID Texto Batidos
		 */
		public static final int LblBatidos = 0x7f08000c;
		/** ID Texto de la cabecera de la Grafica 
		 */
		public static final int LblCabecera = 0x7f08011c;
		/** ID Texto Linea de Calibracion
		 */
		public static final int LblCalibracion = 0x7f08005b;
		/** ID Texto Calibracion Altavoz
		 */
		public static final int LblCalibracionAltavoz = 0x7f080024;
		/** ID Texto Linea Calibracion Linea Altavoz
		 */
		public static final int LblCalibracionLinealAlt = 0x7f080062;
		/** ID Texto Linea Calibracion Linea Microfono
		 */
		public static final int LblCalibracionLinealMic = 0x7f080060;
		/** ID Texto Calibracion Microfono
		 */
		public static final int LblCalibracionMicrofono = 0x7f08002c;
		/** ID Texto Configuracion
		 */
		public static final int LblConfiguracion = 0x7f08003e;
		/** ID Texto Correo Electronico
		 */
		public static final int LblCorreoElectronico = 0x7f080040;
		/** ID Texto Creditos
		 */
		public static final int LblCreditos = 0x7f080006;
		/** ID Texto dB Minimo
		 */
		public static final int LblDBMinimo = 0x7f080058;
		/** ID Texto dB
		 */
		public static final int LblDb = 0x7f08006b;
		/** ID Texto Decibelios de Picos
		 */
		public static final int LblDecibeliosPicos = 0x7f080113;
		/** ID Texto Decibelios
		 */
		public static final int LblDecibeliosValores = 0x7f080119;
		/** ID Texto Descripcion Plantilla
		 */
		public static final int LblDescPlantilla = 0x7f080089;
		/** ID Texto Descripcion Tipo Plantilla
		 */
		public static final int LblDescTipoPlantilla = 0x7f080097;
		/** ID Texto Descripcin Dialogo Seleccion Nombre
		 */
		public static final int LblDescripcion = 0x7f080078;
		/** ID Texto Descripcion Plantilla de Test
		 */
		public static final int LblDescripcionPlantillaTest = 0x7f0800d0;
		/** ID Texto Descripcion del Tipo de Plantilla
		 */
		public static final int LblDescripcionTipoPlantilla = 0x7f080098;
		/** ID Texto Diametro del Tubo
		 */
		public static final int LblDiametro = 0x7f080107;
		/** ID Texto Duracion
		 */
		public static final int LblDuracion = 0x7f08001e;
		/** ID Texto Duracion del Intervalo de Muestreo
		 */
		public static final int LblDuracionIntMuestreo = 0x7f08005a;
		/** ID Texto Duracion del Intervalo
		 */
		public static final int LblDuracionIntervalo = 0x7f080138;
		/** ID Texto Duracion Sonido Test
		 */
		public static final int LblDuracionSonido = 0x7f0800d5;
		/** ID Texto Efecto Doppler
		 */
		public static final int LblEfectoDoppler = 0x7f08009a;
		/** ID Texto Ejecucion del Test
		 */
		public static final int LblEjecucionTest = 0x7f0800a3;
		/** ID Texto del Ejercicio
		 */
		public static final int LblEjercicio = 0x7f0800aa;
		/** ID Texto Entrada de Audio
		 */
		public static final int LblEntradaAudio = 0x7f080050;
		/** ID Texto de la Escala
		 */
		public static final int LblEscala = 0x7f08007b;
		/** ID Texto Espectro de Frecuencias
		 */
		public static final int LblEspectroFrecuencias = 0x7f0800af;
		/** ID Texto Espectrometro
		 */
		public static final int LblEspectrometro = 0x7f08004f;
		/** ID Texto Fecha Dialogo Alta Usuario
		 */
		public static final int LblFecha = 0x7f0800e4;
		/** ID Texto Fecha de Nacimiento  Dialogo Alta de Usuario
		 */
		public static final int LblFechaNacimiento = 0x7f0800e3;
		/** ID Texto Formato de Fichero
		 */
		public static final int LblFormatoFichero = 0x7f080019;
		/** ID Texto Frecuencia
		 */
		public static final int LblFrecuencia = 0x7f08009b;
		/** ID Texto Frecuencia Actual
		 */
		public static final int LblFrecuenciaActual = 0x7f080031;
		/** ID Texto Frecuencia a Derecha
		 */
		public static final int LblFrecuenciaDer = 0x7f080013;
		/** ID Texto descripcion Frecuencia Final
		 */
		public static final int LblFrecuenciaFinal = 0x7f0800c4;
		/** ID Texto descripcion Frecuencia Inicial
		 */
		public static final int LblFrecuenciaInicial = 0x7f0800c1;
		/** ID Texto Frecuencia a Izquierda
		 */
		public static final int LblFrecuenciaIzq = 0x7f080010;
		/** ID Texto Frecuencia Muestreo
		 */
		public static final int LblFrecuenciaMuestreo = 0x7f080044;
		/** ID Texto Frecuencia de Picos
		 */
		public static final int LblFrecuenciaPicos = 0x7f080112;
		/** ID Texto Frecuencia
		 */
		public static final int LblFrecuenciaValores = 0x7f080118;
		/** ID Texto Generacion de Sonido
		 */
		public static final int LblGeneracionSonido = 0x7f080047;
		/** ID Texto Informativo del Generadorde Onda Sonora
		 */
		public static final int LblGeneradorOndaSonora = 0x7f0800c0;
		/** ID Texto Informativo de Seleccion General
		 */
		public static final int LblGeneral = 0x7f08003f;
		/** ID Texto Gestion de Plantilla de Test
		 */
		public static final int LblGestionPlantillaTest = 0x7f0800ce;
		/** ID Texto Gestion de Test
		 */
		public static final int LblGestionTest = 0x7f0800d8;
		/** ID Texto Gestion de Usuario
		 */
		public static final int LblGestionUsuario = 0x7f0800dc;
		/** ID Texto Grabadora de Sonido
		 */
		public static final int LblGrabadoraSonido = 0x7f0800e7;
		/** ID Texto Incremento Frecuencia
		 */
		public static final int LblIncrementoFrecuencia = 0x7f0800d2;
		/** ID Texto Incremento Volumen
		 */
		public static final int LblIncrementoVolumen = 0x7f08004b;
		/** ID Texto Informacion
		 */
		public static final int LblInformacion = 0x7f08006e;
		/** ID Texto Interferencias
		 */
		public static final int LblInterferencias = 0x7f0800e9;
		/** ID Texto Longitud del Tubo
		 */
		public static final int LblLongitud = 0x7f080105;
		/** ID Texto Longitud Final
		 */
		public static final int LblLongitudFinal = 0x7f08010c;
		/** ID Texto Longitud Inicial
		 */
		public static final int LblLongitudInicial = 0x7f08010a;
		/** ID Texto Mas del Dialogo de Informacion
		 */
		public static final int LblMas = 0x7f080071;
		/** ID Texto Menu de Audiometria
		 */
		public static final int LblMenuAudiometria = 0x7f0800eb;
		/** ID Texto Menu Experiencias
		 */
		public static final int LblMenuExperiencias = 0x7f0800f1;
		/** ID Texto Menu Herramientas
		 */
		public static final int LblMenuHerramientas = 0x7f0800f7;
		/** ID Texto Menu Principal
		 */
		public static final int LblMenuPrincipal = 0x7f0800fd;
		/** ID Texto Modo Calibracion
		 */
		public static final int LblModoCalibracion = 0x7f08002e;
		/** ID Texto Mostrar DBFS
		 */
		public static final int LblMostrarDBFS = 0x7f08005c;
		/** ID Texto Nombre Dialogo Seleccion Nombre
		 */
		public static final int LblNombre = 0x7f080076;
		/** ID Texto Nombre Plantilla de Test
		 */
		public static final int LblNombrePlantillaTest = 0x7f0800b6;
		/** ID Texto Nombre Test
		 */
		public static final int LblNombreTest = 0x7f0800d9;
		/** ID Texto Nombre Usuario
		 */
		public static final int LblNombreUsuario = 0x7f0800bd;
		/** ID Texto Ondas Estacionarias
		 */
		public static final int LblOndasEstacionarias = 0x7f080104;
		/** ID Texto Operacion a Realizar
		 */
		public static final int LblOperacion = 0x7f080073;
		/** ID Texto Path de los Ficheros
		 */
		public static final int LblPathFicheros = 0x7f080042;
		/** ID Texto Pico
		 */
		public static final int LblPico = 0x7f080134;
		/** ID Texto Pico dB
		 */
		public static final int LblPicodB = 0x7f080135;
		/** ID Texto Picos
		 */
		public static final int LblPicos = 0x7f08010f;
		/** ID Texto Plantillas de Test
		 */
		public static final int LblPlantillasTest = 0x7f080121;
		/** ID Texto RMSdB
		 */
		public static final int LblRMSdB = 0x7f080131;
		/** ID Texto Resultados
		 */
		public static final int LblResultados = 0x7f080066;
		/** ID Texto RMS
		 */
		public static final int LblRms = 0x7f080130;
		/** ID Texto Sexo
		 */
		public static final int LblSexo = 0x7f0800df;
		/** ID Texto Siguiente Frecuencia en la Calibracion de Microfono
		 */
		public static final int LblSiguienteFrecuencia = 0x7f080032;
		/** ID Texto Sonometro
		 */
		public static final int LblSonometro = 0x7f08012e;
		/** ID Texto Tamano de la Ventana
		 */
		public static final int LblTamanoVentana = 0x7f080054;
		/** ID Texto Test
		 */
		public static final int LblTest = 0x7f080125;
		/** ID Texto Texto
		 */
		public static final int LblTexto = 0x7f080046;
		/** ID Texto Tipo Onda
		 */
		public static final int LblTipoOnda = 0x7f08000e;
		/** ID Texto Tipo Plantilla
		 */
		public static final int LblTipoPlantilla = 0x7f080095;
		/** ID Texto Tipo Test
		 */
		public static final int LblTipoTest = 0x7f080126;
		/** ID Texto Tipo Ventana
		 */
		public static final int LblTipoVentana = 0x7f080056;
		/** ID Texto Tipo de Visualizacion
		 */
		public static final int LblTipoVisualizacion = 0x7f08007e;
		/** ID Texto Ultimo Resultado Obtenido
		 */
		public static final int LblUltResultado = 0x7f080026;
		/** ID Texto Unidades
		 */
		public static final int LblUnidades = 0x7f08012f;
		/** ID Texto Universidad Valladolid
		 */
		public static final int LblUniversidad = 0x7f080002;
		/** ID Texto Usuario
		 */
		public static final int LblUsuario = 0x7f0800a4;
		/** ID Texto Usuarios 
		 */
		public static final int LblUsuarios = 0x7f08012b;
		/** ID Texto Etiqueta Valor Maximo Pico
		 */
		public static final int LblValorMaxP = 0x7f080136;
		/** ID Texto Valor Maximo Pico
		 */
		public static final int LblValorMaxPico = 0x7f080137;
		/** ID Texto Etiqueta Valor Maximo RMS
		 */
		public static final int LblValorMaxR = 0x7f080132;
		/** ID Texto Valor Maximo RMS
		 */
		public static final int LblValorMaxRms = 0x7f080133;
		/** ID Texto Valores
		 */
		public static final int LblValores = 0x7f080115;
		/** ID Texto Volumen
		 */
		public static final int LblVolumen = 0x7f080016;
		/** ID Texto Volumen Final
		 */
		public static final int LblVolumenFinal = 0x7f0800ca;
		/** ID Texto Volumen Inicial
		 */
		public static final int LblVolumenInicial = 0x7f0800c7;
		/** ID Texto Db del Dispositivo de Referencia
		 */
		public static final int LbldBDispositivoReferencia = 0x7f080033;
		/** ID Lineal Layout Menu Principal
		 */
		public static final int LinearLayoutActivtyMain = 0x7f080000;
		/** ID Lineal Layout Pantalla de Ayuda
		 */
		public static final int LinearLayoutAyuda = 0x7f080007;
		/** ID Lineal Layout de Batidos
		 */
		public static final int LinearLayoutBatidos = 0x7f08000b;
		/** ID Lineal Layout Calibracion del Altavoz
		 */
		public static final int LinearLayoutCalibracionAltavoz = 0x7f080023;
		/** ID Lineal Layout Calibracion del Microfono
		 */
		public static final int LinearLayoutCalibracionMicrofono = 0x7f08002b;
		/** ID Lineal Layout Configuracion
		 */
		public static final int LinearLayoutConfiguracion = 0x7f08003d;
		/** ID Lineal Layout Dialogo Informacion
		 */
		public static final int LinearLayoutDialogoInformacion = 0x7f08006d;
		/** ID Lineal Layout Dialogo Progress Bar Informacion
		 */
		public static final int LinearLayoutDialogoInformacionProgressBar = 0x7f080070;
		/** ID Lineal Layout Seleccion del Nombre
		 */
		public static final int LinearLayoutDialogoNombre = 0x7f080075;
		/** ID Lineal Layout Opciones del Espectrometro de Frecuencia
		 */
		public static final int LinearLayoutDialogoOpcionesEspectrometro = 0x7f08007a;
		/** ID Lineal Layout Opciones de Resultado de la Intensidad
		 */
		public static final int LinearLayoutDialogoOpcionesResultadoIntensidad = 0x7f080082;
		/** ID Lineal Layout Dialogo Progress Bar
		 */
		public static final int LinearLayoutDialogoProgressBar = 0x7f080087;
		/** ID Lineal Layout Seleccion del Altavoz
		 */
		public static final int LinearLayoutDialogoSeleccionAltavoz = 0x7f080088;
		/** ID Lineal Layout Seleccion de la Calibracion del Microfono
		 */
		public static final int LinearLayoutDialogoSeleccionCalibracion = 0x7f08008b;
		/** ID Lineal Layout Seleccion del Tubo
		 */
		public static final int LinearLayoutDialogoSeleccionTubo = 0x7f080090;
		/** ID Lineal Layout Dialogo Tipo Plantilla
		 */
		public static final int LinearLayoutDialogoTipoPlantilla = 0x7f080094;
		/** ID Lineal Layout de Efecto Doppler
		 */
		public static final int LinearLayoutEfectoDoppler = 0x7f080099;
		/** ID Lineal Layout de Ejecucion del Test
		 */
		public static final int LinearLayoutEjecucionTest = 0x7f0800a2;
		/** ID Lineal Layout Espectrometro de Frecuencia
		 */
		public static final int LinearLayoutEspectrometro = 0x7f0800ae;
		/** ID Lineal Layout Fila Plantilla de Test
		 */
		public static final int LinearLayoutFilaPlantillaTest = 0x7f0800b5;
		/** ID Lineal Layout Fila de Test
		 */
		public static final int LinearLayoutFilaTest = 0x7f0800b9;
		/** ID Lineal Layout Fila de Usuario
		 */
		public static final int LinearLayoutFilaUsuario = 0x7f0800bc;
		/** ID Lineal Layout Generador de Onda Sonora
		 */
		public static final int LinearLayoutGeneradorOndaSonora = 0x7f0800bf;
		/** ID Lineal Layout de Gestion de Plantillas de Test
		 */
		public static final int LinearLayoutGestionPlantillaTestSecuencialBasico = 0x7f0800cd;
		/** ID Lineal Layout de Gestiones de Test
		 */
		public static final int LinearLayoutGestionTest = 0x7f0800d7;
		/** ID Lineal Layout de Gestiones de Usuario
		 */
		public static final int LinearLayoutGestionUsuario = 0x7f0800db;
		/** ID Lineal Layout de Grabadora de Sonido
		 */
		public static final int LinearLayoutGrabadoraSonido = 0x7f0800e6;
		/** ID Lineal Layout de Interferencias
		 */
		public static final int LinearLayoutInterferencias = 0x7f0800e8;
		/** ID Lineal Layout de Menu de Audiometrias
		 */
		public static final int LinearLayoutMenuAudiometria = 0x7f0800ea;
		/** ID Lineal Layout  Menu de Experiencias
		 */
		public static final int LinearLayoutMenuExperiencias = 0x7f0800f0;
		/** ID Lineal Layout Menu de Herramientas
		 */
		public static final int LinearLayoutMenuHerramientas = 0x7f0800f6;
		/** ID Lineal Layout Menu Principal
		 */
		public static final int LinearLayoutMenuPrincipal = 0x7f0800fc;
		/** ID Lineal Layout Ondas Estacionarias Fijo
		 */
		public static final int LinearLayoutOndasEstacionariasFijo = 0x7f080103;
		/** ID Lineal Layout Ondas Estacionarias Variable
		 */
		public static final int LinearLayoutOndasEstacionariasVariable = 0x7f080109;
		/** ID Lineal Layout de Grafica de Resultado e la Frecuencia
		 */
		public static final int LinearLayoutResultadoFrecuencia = 0x7f08011e;
		/** ID Lineal Layout de resultado de la Intensidad
		 */
		public static final int LinearLayoutResultadoIntensidadGrafica = 0x7f080065;
		/** ID Lineal Layout de Resultado de la Intensidad de Tabla
		 */
		public static final int LinearLayoutResultadoIntensidadTabla = 0x7f08011f;
		/** ID Lineal Layout de Resultado de la Tabla
		 */
		public static final int LinearLayoutResultadoTabla = 0x7f08010e;
		/** ID Lineal Layout de Seleccion de Plantilla de Test
		 */
		public static final int LinearLayoutSeleccionPlantillaTest = 0x7f080120;
		/** ID Lineal Layout de Seleccion de Test
		 */
		public static final int LinearLayoutSeleccionTest = 0x7f080124;
		/** ID Lineal Layout de Seleccion de Usuario
		 */
		public static final int LinearLayoutSeleccionUsuario = 0x7f08012a;
		/** ID Lista de Seleccion de Plantillas de Test
		 */
		public static final int LstSeleccionPlantillaTest = 0x7f080122;
		/** ID Lista de Seleccion de Test
		 */
		public static final int LstSeleccionTest = 0x7f080128;
		/** ID Lista de Seleccion de Usuario
		 */
		public static final int LstSeleccionUsuario = 0x7f08012c;
		/** ID Lineal Layout de Calibracion
		 */
		public static final int LyCalibracion = 0x7f08002d;
		/** ID Lineal Layout del Formulario de Calibracion del Microfono
		 */
		public static final int LyFormularioCalibracion = 0x7f080038;
		/** ID  Texto Nombre de la Aplicacion
		 */
		public static final int NombreAplicacion = 0x7f080003;
		/** ID Opcion dBA para la Intensidad
		 */
		public static final int OpdBA = 0x7f080142;
		/** ID Opcion dBC para la Intensidad
		 */
		public static final int OpdBC = 0x7f080144;
		/** ID Opcion dBFS para la Intensidad
		 */
		public static final int OpdBFS = 0x7f080146;
		/** ID Opcion dBFSA para la Intensidad
		 */
		public static final int OpdBFSA = 0x7f080145;
		/** ID Opcion dBFSC para la Intensidad
		 */
		public static final int OpdBFSC = 0x7f080147;
		/** ID Opcion dBSPL para la Intensidad
		 */
		public static final int OpdBSPL = 0x7f080143;
		/** ID Barra de Progreso
		 */
		public static final int PbarProgreso = 0x7f0800a9;
		/** ID Barra de Progreso del Dialogo de Informacion
		 */
		public static final int Pgb = 0x7f080072;
		/** ID Opcion Ambos Altavoces
		 */
		public static final int RbAmbos = 0x7f080084;
		/** ID Opcion CSV en el Formato del Fichero
		 */
		public static final int RbCsv = 0x7f08001d;
		/** ID Opcion Altavoz Derecho
		 */
		public static final int RbDerecho = 0x7f080086;
		/** ID Opcion de Femenino para el Sexo del Usuario
		 */
		public static final int RbFemenino = 0x7f0800e2;
		/** ID Opcion Fijo de la Longitud del Tubo
		 */
		public static final int RbFijo = 0x7f080092;
		/** ID Opcion Impulso del Modo del Sonometro
		 */
		public static final int RbImpulso = 0x7f08013a;
		/** ID Opcion Altavoz Izquierdo
		 */
		public static final int RbIzquierdo = 0x7f080085;
		/** ID Opcion Lento del Modo del Sonometro
		 */
		public static final int RbLento = 0x7f08013c;
		/** ID Opcion lineal del Incremento del Volumen
		 */
		public static final int RbLineal = 0x7f08004e;
		/** ID Opcion Lineas del Tipo de Visualizacion
		 */
		public static final int RbLineas = 0x7f080080;
		/** ID Opcion Logaritmica de la Escala
		 */
		public static final int RbLogaritmica = 0x7f08007d;
		/** ID Opcion logaritmica del Incremento del Volumen
		 */
		public static final int RbLogaritmico = 0x7f08004d;
		/** ID Opcion de Masculino para el Sexo del Usuario
		 */
		public static final int RbMasculino = 0x7f0800e1;
		/** ID Opcion Mic de la Entrada de Audio
		 */
		public static final int RbMic = 0x7f080053;
		/** ID Opcion Muy Lento del Modo del Sonometro
		 */
		public static final int RbMuyLento = 0x7f08013d;
		/** ID Opcion No de Mostrar DBFS
		 */
		public static final int RbNo = 0x7f08005f;
		/** ID Opcion PCM en el Formato del Fichero
		 */
		public static final int RbPcm = 0x7f08001c;
		/** ID Opcion Rapido del Modo del Sonometro
		 */
		public static final int RbRapido = 0x7f08013b;
		/** ID Opcion Rectangulos del Tipo de Visualizacion
		 */
		public static final int RbRectangulos = 0x7f080081;
		/** ID Opcion Si de Mostrar DBFS
		 */
		public static final int RbSi = 0x7f08005e;
		/** ID Opcion Static de la Generacion de Sonido
		 */
		public static final int RbStatic = 0x7f080049;
		/** ID Opcion Stream de la Generacion de Sonido
		 */
		public static final int RbStream = 0x7f08004a;
		/** ID Opcion Variable de la Longitud del Tubo
		 */
		public static final int RbVariable = 0x7f080093;
		/** ID Opcion Voice Recognition de la Entrada de Audio
		 */
		public static final int RbVoiceRecognition = 0x7f080052;
		/** ID Opcion de archivos WAV en el Formato del Fichero
		 */
		public static final int RbWav = 0x7f08001b;
		/** ID Opcion de dBA del dispositivo de referencia
		 */
		public static final int RbdBA = 0x7f080036;
		/** ID Opcion dB SPL del dispositivo de referencia
		 */
		public static final int RbdBSPL = 0x7f080035;
		/** ID Grupo de Radiobotones del Altavoz
		 */
		public static final int RgAltavoz = 0x7f080083;
		/** ID Grupo de Radiobotones de la Entrada de Audio
		 */
		public static final int RgEntradaAudio = 0x7f080051;
		/** ID Grupo de Radiobotones de Escala del Espectrometro de Frecuencia
		 */
		public static final int RgEscala = 0x7f08007c;
		/** ID Grupo de Radiobotones del Formato del Fichero
		 */
		public static final int RgFormatoFichero = 0x7f08001a;
		/** ID Grupo de Radiobotones de la Generacion de Sonido
		 */
		public static final int RgGeneracionSonido = 0x7f080048;
		/** ID Grupo de Radiobotones del Incremento del Volumen
		 */
		public static final int RgIncrementoVolumen = 0x7f08004c;
		/** ID Grupo de Radiobotones del Tubo
		 */
		public static final int RgLongitudTubo = 0x7f080091;
		/** ID Grupo de Radiobotones de Modo del Sonometro
		 */
		public static final int RgModo = 0x7f080139;
		/** ID Grupo de Radiobotones Mostrar DBFS
		 */
		public static final int RgMostrarDBFS = 0x7f08005d;
		/** ID Grupo de Radiobotones del Sexo del Usuario
		 */
		public static final int RgSexo = 0x7f0800e0;
		/** ID Grupo de Radiobotones del Tipo de Visualizacion
		 */
		public static final int RgTipoVisualizacion = 0x7f08007f;
		/** ID Grupo de Radiobotones de los Decibelios del Dispositivo de Referencia
		 */
		public static final int RgdBDispositivoReferencia = 0x7f080034;
		/** ID Barra de Progreso de Frecuencia
		 */
		public static final int SkbFrecuencia = 0x7f08009d;
		/** ID Barra de Progreso de Frecuencia a Derecha
		 */
		public static final int SkbFrecuenciaDer = 0x7f080015;
		/** ID Barra de Progreso de Frecuencia Final
		 */
		public static final int SkbFrecuenciaFinal = 0x7f0800c6;
		/** ID Barra de Progreso de Frecuencia Inicial
		 */
		public static final int SkbFrecuenciaInicial = 0x7f0800c3;
		/** ID Barra de Progreso de Frecuencia a Izquierda
		 */
		public static final int SkbFrecuenciaIzq = 0x7f080012;
		/** ID Barra de Progreso de Incremento de Frecuencia
		 */
		public static final int SkbIncrementoFrecuencia = 0x7f0800d4;
		/** ID Barra de Progreso de Volumen
		 */
		public static final int SkbVolumen = 0x7f080018;
		/** ID Barra de Progreso de Volumen Final
		 */
		public static final int SkbVolumenFinal = 0x7f0800cc;
		/** ID Barra de Progreso de Volumen Inicial
		 */
		public static final int SkbVolumenInicial = 0x7f0800c9;
		/** ID Lista de Intervalo de Muestreo en la Calibracion del Microfono
		 */
		public static final int SpIntervaloMuestreo = 0x7f080030;
		/** ID Lista del Tamano de Ventana
		 */
		public static final int SpTamanoVentana = 0x7f080055;
		/** ID Lista del Tipo de Onda en la Generacion de Sonido
		 */
		public static final int SpTipoOnda = 0x7f08000f;
		/** ID Lista de Tipos de Plantilla
		 */
		public static final int SpTipoPlantilla = 0x7f080096;
		/** ID Lista de Tipos de Test
		 */
		public static final int SpTipoTest = 0x7f080127;
		/** ID Lista del Tipo de Ventana
		 */
		public static final int SpTipoVentana = 0x7f080057;
		/** ID Tabla de los Picos
		 */
		public static final int TblCabeceraPicos = 0x7f080110;
		/** ID Tabla de la Cabecera del Resultado del Valor de Volumen
		 */
		public static final int TblCabeceraResultado = 0x7f08003a;
		/** ID Tabla de los Valores
		 */
		public static final int TblCabeceraValores = 0x7f080116;
		/** ID Tabla de Picos
		 */
		public static final int TblPicos = 0x7f080114;
		/** ID Tabla de Resultado del Valor de Volumen
		 */
		public static final int TblResultado = 0x7f08003b;
		/** ID Fila de los Picos
		 */
		public static final int TblRowCabeceraPicos = 0x7f080111;
		/** ID Fila de los Valores
		 */
		public static final int TblRowCabeceraValores = 0x7f080117;
		/** ID Texto de Calibracion
		 */
		public static final int TxtCalibracion = 0x7f080039;
		/** ID Texto de Calibracion del Altavoz
		 */
		public static final int TxtCalibracionLinealAlt = 0x7f080063;
		/** ID Texto de Calibracion Lineal del Microfono
		 */
		public static final int TxtCalibracionLinealMic = 0x7f080061;
		/** ID Texto Codigo del Usuario
		 */
		public static final int TxtCodUsuario = 0x7f0800dd;
		/** ID Texto Correo Electronico
		 */
		public static final int TxtCorreoElectronico = 0x7f080041;
		/** ID Texto dB Minimo
		 */
		public static final int TxtDBMinimo = 0x7f080059;
		/** ID Texto Descripcin Dialogo Seleccion Nombre
		 */
		public static final int TxtDescripcion = 0x7f080079;
		/** ID Texto Descripcion de la Plantilla de Tes
		 */
		public static final int TxtDescripcionPlantillaTest = 0x7f0800d1;
		/** ID Texto Diametro del Tubo
		 */
		public static final int TxtDiametro = 0x7f080108;
		/** ID Texto Duracion
		 */
		public static final int TxtDuracion = 0x7f08001f;
		/** ID Texto Texto Duracion Sonido Test
		 */
		public static final int TxtDuracionSonido = 0x7f0800d6;
		/** ID Texto Frecuencia 
		 */
		public static final int TxtFrecuencia = 0x7f08009c;
		/** ID Texto Frecuencia a Derecha
		 */
		public static final int TxtFrecuenciaDer = 0x7f080014;
		/** ID Texto descripcion Frecuencia Final
		 */
		public static final int TxtFrecuenciaFinal = 0x7f0800c5;
		/** ID Texto descripcion Frecuencia Inicial
		 */
		public static final int TxtFrecuenciaInicial = 0x7f0800c2;
		/** ID Texto Frecuencia a Izquierda
		 */
		public static final int TxtFrecuenciaIzq = 0x7f080011;
		/** ID Texto Frecuencia de Muestreo
		 */
		public static final int TxtFrecuenciaMuestreo = 0x7f080045;
		/** ID Texto descripcion de Incremento de la Frecuenica
		 */
		public static final int TxtIncrementoFrecuencia = 0x7f0800d3;
		/** ID Texto Longitud del Tubo
		 */
		public static final int TxtLongitud = 0x7f080106;
		/** ID Texto Longitud Final
		 */
		public static final int TxtLongitudFinal = 0x7f08010d;
		/** ID Texto Longitud Inicial
		 */
		public static final int TxtLongitudInicial = 0x7f08010b;
		/** ID Texto Nombre Dialogo Seleccion Nombre
		 */
		public static final int TxtNombre = 0x7f080077;
		/** ID Texto Nombre de la Plantilla de Test
		 */
		public static final int TxtNombrePlantillaTest = 0x7f0800cf;
		/** ID Texto Nombre del Test
		 */
		public static final int TxtNombreTest = 0x7f0800da;
		/** ID Texto Nombre del Usuario
		 */
		public static final int TxtNombreUsuario = 0x7f0800de;
		/** ID Texto Path de los Ficheros
		 */
		public static final int TxtPathFicheros = 0x7f080043;
		/** ID Texto Volumen
		 */
		public static final int TxtVolumen = 0x7f080017;
		/** ID Texto descripcion de Volumen Final
		 */
		public static final int TxtVolumenFinal = 0x7f0800cb;
		/** ID Texto descripcion de Volumen Inicial
		 */
		public static final int TxtVolumenInicial = 0x7f0800c8;
		/** ID  WebView Ayuda
		 */
		public static final int WebAyuda = 0x7f080009;
		/** ID del Menu de Ajustes
		 */
		public static final int action_settings = 0x7f080141;
		/** ID Opcion Ambos
		 */
		public static final int ambos = 0x7f08009e;
		/** ID Opcion Derecho
		 */
		public static final int derecho = 0x7f0800a0;
		/** ID Opcion Izquierdo
		 */
		public static final int izquierdo = 0x7f08009f;
		/** ID Texto en la Calibracion del Microfono
		 */
		public static final int textView1 = 0x7f08002f;
	}
	
	/** Clase para la interfaz
	 */
	public static final class layout {
		/** ID Layout Menu Principal
		 */
		public static final int activity_main = 0x7f030000;
		/** ID Layout de Ayuda
		 */
		public static final int ayuda = 0x7f030001;
		/** ID Layout de Batidos
		 */
		public static final int batidos = 0x7f030002;
		/** ID Layout de Calibracion del Altavoz
		 */
		public static final int calibracionaltavoz = 0x7f030003;
		/** ID Layout de Calibracion del Microfono
		 */
		public static final int calibracionmicrofono = 0x7f030004;
		/** ID Layout de Configuracion
		 */
		public static final int configuracion = 0x7f030005;
		/** ID Layout de Curva de Respuesta en Frecuencia
		 */
		public static final int curvarespuestafrecuencia = 0x7f030006;
		/** ID Layout de Dialogo de Informacion
		 */
		public static final int dialogoinformacion = 0x7f030007;
		/** ID Layout de Dialogo de Informacion Progress Bar
		 */
		public static final int dialogoinformacionprogressbar = 0x7f030008;
		/** ID Layout de Dialogo Nombre
		 */
		public static final int dialogonombre = 0x7f030009;
		/** ID Layout de Dialogo de Opciones del Espectrometro
		 */
		public static final int dialogoopcionesespectro = 0x7f03000a;
		/** ID Layout de Dialogo de Opciones del Resultado de la Intensidad
		 */
		public static final int dialogoopcionesresultadointensidad = 0x7f03000b;
		/** ID Layout de Dialogo de Progress Bar
		 */
		public static final int dialogoprogressbar = 0x7f03000c;
		/** ID Layout de Dialogo de Seleccion del Altavoz
		 */
		public static final int dialogoseleccionaltavoz = 0x7f03000d;
		/** ID Layout de Dialogo de Seleccion de la Calibracion
		 */
		public static final int dialogoseleccioncalibracion = 0x7f03000e;
		/** ID Layout de Dialogo de Seleccion del Tubo
		 */
		public static final int dialogoselecciontubo = 0x7f03000f;
		/** ID Layout de Dialogo de Tipo de Plantilla
		 */
		public static final int dialogotipoplantilla = 0x7f030010;
		/** ID Layout de Efecto Doppler
		 */
		public static final int efectodoppler = 0x7f030011;
		/** ID Layout de Ejecucion de Test
		 */
		public static final int ejecuciontest = 0x7f030012;
		/** ID Layout de Espectrometro de Frecuancias
		 */
		public static final int espectrometro = 0x7f030013;
		/** ID Layout de Fila de Plantilla de Test
		 */
		public static final int filaplantillatest = 0x7f030014;
		/** ID Layout de Fila de Test
		 */
		public static final int filatest = 0x7f030015;
		/** ID Layout de Fila de Usuario
		 */
		public static final int filausuario = 0x7f030016;
		/** ID Layout de Generador de Onda Sonora
		 */
		public static final int generadorondasonora = 0x7f030017;
		/** ID Layout de Gestion de Plantilla de Test
		 */
		public static final int gestionplantillatestsecuencialbasico = 0x7f030018;
		/** ID Layout de Gestion de Test
		 */
		public static final int gestiontest = 0x7f030019;
		/** ID Layout de Gestion de Usuario
		 */
		public static final int gestionusuario = 0x7f03001a;
		/** ID Layout de Grabadora de Sonido
		 */
		public static final int grabadorasonido = 0x7f03001b;
		/** ID Layout de Interferencias
		 */
		public static final int interferencias = 0x7f03001c;
		/** ID Layout de Menu de Audiometrias
		 */
		public static final int menuaudiometria = 0x7f03001d;
		/** ID Layout de Menu de Experiencias
		 */
		public static final int menuexperiencias = 0x7f03001e;
		/** ID Layout de Menu de Herramientas
		 */
		public static final int menuherramientas = 0x7f03001f;
		/** ID Layout de Menu Principal
		 */
		public static final int menuprincipal = 0x7f030020;
		/** ID Layout de Ondas Estacionarias Fijas en la Grafica
		 */
		public static final int ondasestacionariasfijo = 0x7f030021;
		/** ID Layout de Ondas Estacionarias Variable en la Grafica
		 */
		public static final int ondasestacionariasvariable = 0x7f030022;
		/** ID Layout del Resultado del Espectrometro
		 */
		public static final int resultadoespectrometro = 0x7f030023;
		/** ID Layout del Resultado de las Experiencias del Espectro
		 */
		public static final int resultadoexperienciasespectro = 0x7f030024;
		/** ID Layout del Resultado de las Experiencias del Tiempo
		 */
		public static final int resultadoexperienciastiempo = 0x7f030025;
		/** ID Layout de la Frecuencia del Resultado
		 */
		public static final int resultadofrecuencia = 0x7f030026;
		/** ID Layout de la Grafica de Resultado Intensidad
		 */
		public static final int resultadointensidadgrafica = 0x7f030027;
		/** ID Layout de la Tabla de Resultado Intensidad
		 */
		public static final int resultadointensidadtabla = 0x7f030028;
		/** ID Layout de Seleccion de Plantilla de Test
		 */
		public static final int seleccionplantillatest = 0x7f030029;
		/** ID Layout de Seleccion de Test
		 */
		public static final int selecciontest = 0x7f03002a;
		/** ID Layout de Seleccion de Usuario
		 */
		public static final int seleccionusuario = 0x7f03002b;
		/** ID Layout de Sonometro
		 */
		public static final int sonometro = 0x7f03002c;
	}
	
	/** Clase para el Menu 
	 */
	public static final class menu {
		/** Menu Principal
		 */
		public static final int main = 0x7f070000;
		/** Menu
		 */
		public static final int menu = 0x7f070001;
	}
	
	/** Clase para la cadena de caracteres
	 */
	public static final class string {
		/** String for the Abortar button 
		 */
		public static final int abortar = 0x7f050008;
		/** String del Aceptar 
		 */
		public static final int aceptar = 0x7f050006;
		/** String de los ajustes
		 */
		public static final int action_settings = 0x7f050099;
		/** String de altavoz
		 */
		public static final int altavoz = 0x7f050040;
		/** String de altavoz a visualizar
		 */
		public static final int altavozvisualizar = 0x7f050041;
		/** string del Alumno
		 */
		public static final int alumno = 0x7f050003;
		/** String del ambos
		 */
		public static final int ambos = 0x7f050054;
		/** String de anadir frecuencia
		 */
		public static final int anadirfrecuencia = 0x7f05000f;
		/** String of the application name
		 */
		public static final int app_name = 0x7f050000;
		/** String de la audimetria
		 */
		public static final int audiometria = 0x7f05002f;
		/** String de barrido de frecuencia
		 */
		public static final int barridofrecuencias = 0x7f05001f;
		/** String del batidos
		 */
		public static final int batidos = 0x7f050033;
		/** String de la freencuencia cabecera
		 */
		public static final int cabfrecuencia = 0x7f05005b;
		/** String de la calibracion
		 */
		public static final int calibracion = 0x7f05003b;
		/** String de la calibracion de altavoz
		 */
		public static final int calibracionaltavoz = 0x7f05002b;
		/** String de la calibracion lineal del altavoz
		 */
		public static final int calibracionlinealalt = 0x7f050029;
		/** String de la calibracion loneal del micro
		 */
		public static final int calibracionlinealmic = 0x7f050028;
		/** String de la calibracion del microfono
		 */
		public static final int calibracionmicrofono = 0x7f05002a;
		/** String of the cancel button 
		 */
		public static final int cancelar = 0x7f050007;
		/** String del dialogo- codigo usuario
		 */
		public static final int codusuario = 0x7f050016;
		/** String of the start button 
		 */
		public static final int comenzar = 0x7f050022;
		/** String of the start assistant button 
		 */
		public static final int comenzarasistente = 0x7f050023;
		/** String de la configuracion
		 */
		public static final int configuracion = 0x7f050025;
		/** String del correo electronico
		 */
		public static final int correoelectronico = 0x7f05002c;
		/** String de los creditos
		 */
		public static final int creditos = 0x7f050004;
		/** String del csv
		 */
		public static final int csv = 0x7f05005a;
		/** String de curvas isofonicas
		 */
		public static final int curvasisofonicas = 0x7f05001e;
		/** String del dBA
		 */
		public static final int dba = 0x7f050076;
		/** String de los dB del dispositivo de referencia
		 */
		public static final int dbdispositivoreferencia = 0x7f050074;
		/** String del dbminimo
		 */
		public static final int dbminimo = 0x7f050026;
		/** String de dB SPL
		 */
		public static final int dbspl = 0x7f050075;
		/** String de los decibelios
		 */
		public static final int decibelios = 0x7f05005d;
		/** String de los decibelios dBFS
		 */
		public static final int decibeliosdbfs = 0x7f05005e;
		/** String del derecho
		 */
		public static final int derecho = 0x7f050056;
		/** String de descripcion
		 */
		public static final int descripcion = 0x7f050046;
		/** String del diametro
		 */
		public static final int diametro = 0x7f05004e;
		/** String del doppler
		 */
		public static final int doppler = 0x7f050038;
		/** String de la duracion del sonido
		 */
		public static final int duracionsonido = 0x7f05004d;
		/** String del editar
		 */
		public static final int editar = 0x7f050070;
		/** String del eliminar
		 */
		public static final int eliminar = 0x7f05006f;
		/** String de la entrada de audio
		 */
		public static final int entradaaudio = 0x7f050071;
		/** String de la escala
		 */
		public static final int escala = 0x7f05005f;
		/** String del espectro de frecuencias
		 */
		public static final int espectrofrecuencias = 0x7f050030;
		/** String de las experiencias
		 */
		public static final int experiencias = 0x7f050039;
		/** String de la fecha
		 */
		public static final int fecha = 0x7f05001d;
		/** String de la fecha de nacimiento
		 */
		public static final int fechanacimiento = 0x7f050019;
		/** String femenino
		 */
		public static final int femenino = 0x7f05001c;
		/** String del fijo
		 */
		public static final int fijo = 0x7f050035;
		/** String del formato del fichero
		 */
		public static final int formatofichero = 0x7f050057;
		/** String de la frecuencia
		 */
		public static final int frecuencia = 0x7f05003e;
		/** String de la frecuencia derecha
		 */
		public static final int frecuenciader = 0x7f05003d;
		/** String de la frecuencia final
		 */
		public static final int frecuenciafinal = 0x7f050049;
		/** String de la frecuencia inicial
		 */
		public static final int frecuenciainicial = 0x7f050048;
		/** String de la frecuencia izquierda
		 */
		public static final int frecuenciaizq = 0x7f05003c;
		/** String de la frecuencia de muestreo
		 */
		public static final int frecuenciamuestreo = 0x7f050010;
		/** String del generacion del sonido
		 */
		public static final int generacionsonido = 0x7f050013;
		/** String de la generacion de ondas sonoras
		 */
		public static final int generadorondasonora = 0x7f050031;
		/** String of the generar button 
		 */
		public static final int generar = 0x7f05000a;
		/** String de la grabadora de sonido
		 */
		public static final int grabadorasonido = 0x7f050032;
		/** String of the grabar button 
		 */
		public static final int grabar = 0x7f05000c;
		/** String de las graficas
		 */
		public static final int graficas = 0x7f05006e;
		/** String of the guardar button 
		 */
		public static final int guardar = 0x7f05000d;
		/** String de las herramientas
		 */
		public static final int herramientas = 0x7f05003a;
		/** String del icono abortar
		 */
		public static final int icono_abortar = 0x7f05008e;
		/** String del icono altavoz derecho
		 */
		public static final int icono_altavozder = 0x7f050097;
		/** String del icono altavoz izquierdo
		 */
		public static final int icono_altavozizq = 0x7f050096;
		/** String del icono ayuda
		 */
		public static final int icono_ayuda = 0x7f050089;
		/** String del icono calendario
		 */
		public static final int icono_calendario = 0x7f050088;
		/** String del icono comenzar aplicacion
		 */
		public static final int icono_comenzaraplicacion = 0x7f050079;
		/** String del icono continuar
		 */
		public static final int icono_continuar = 0x7f05008d;
		/** String del icono control
		 */
		public static final int icono_control = 0x7f05007f;
		/** String del icono cuadricula
		 */
		public static final int icono_cuadricula = 0x7f050093;
		/** String del icono email
		 */
		public static final int icono_email = 0x7f050082;
		/** String del icono escuchado
		 */
		public static final int icono_escuchado = 0x7f05008b;
		/** String del icono escudo UVa
		 */
		public static final int icono_escudouva = 0x7f050077;
		/** String del icono generar
		 */
		public static final int icono_generar = 0x7f05007b;
		/** String del icono grabar
		 */
		public static final int icono_grabar = 0x7f05007d;
		/** String del icono grafica
		 */
		public static final int icono_grafica = 0x7f05007e;
		/** String del icono grafica espectro
		 */
		public static final int icono_graficaespectro = 0x7f050094;
		/** String del icono guardar
		 */
		public static final int icono_guardar = 0x7f05007c;
		/** String del icono ignorar
		 */
		public static final int icono_ignorar = 0x7f05008f;
		/** String del icono informacion
		 */
		public static final int icono_informacion = 0x7f05008a;
		/** String del icono iniciar experiencia
		 */
		public static final int icono_iniciarexperiencia = 0x7f05007a;
		/** String del icono lineas
		 */
		public static final int icono_lineas = 0x7f050095;
		/** String del icono nombre aplicacion
		 */
		public static final int icono_nombreaplicacion = 0x7f050078;
		/** String del icono opciones
		 */
		public static final int icono_opciones = 0x7f050098;
		/** String del icono papelera
		 */
		public static final int icono_papelera = 0x7f050087;
		/** String del icono pausa
		 */
		public static final int icono_pausa = 0x7f05008c;
		/** String del icono alta de plantilla de test
		 */
		public static final int icono_plantillatest_alta = 0x7f050090;
		/** String del icono editar plantilla de test
		 */
		public static final int icono_plantillatest_editar = 0x7f050091;
		/** String del icono registrar
		 */
		public static final int icono_registrar = 0x7f050080;
		/** String del icono reiniciar
		 */
		public static final int icono_reiniciar = 0x7f050081;
		/** String del icono tabla
		 */
		public static final int icono_tabla = 0x7f050083;
		/** String del icono editar test
		 */
		public static final int icono_test_editar = 0x7f050086;
		/** String del icono alta de usuario
		 */
		public static final int icono_usuario_alta = 0x7f050084;
		/** String del icono editar usuario
		 */
		public static final int icono_usuario_editar = 0x7f050085;
		/** String del icono volver
		 */
		public static final int icono_volver = 0x7f050092;
		/** String del incremento de frecuencia
		 */
		public static final int incrementofrecuencia = 0x7f05004a;
		/** String del incremento de volumen
		 */
		public static final int incrementovolumen = 0x7f050014;
		/** String de la informacion de la plantilla
		 */
		public static final int informacionplantilla = 0x7f050066;
		/** String of the iniciar experiencia
		 */
		public static final int iniciarexperiencia = 0x7f05000e;
		/** String of the interferencias button 
		 */
		public static final int interferencias = 0x7f050037;
		/** String del izquierdo
		 */
		public static final int izquierdo = 0x7f050055;
		/** String del lineal
		 */
		public static final int lineal = 0x7f050062;
		/** String de las lineas
		 */
		public static final int lineas = 0x7f050064;
		/** String de logaritmica
		 */
		public static final int logaritmica = 0x7f050061;
		/** String de logaritmico
		 */
		public static final int logaritmico = 0x7f050060;
		/** String de la longitud
		 */
		public static final int longitud = 0x7f05004f;
		/** String de la longitud final
		 */
		public static final int longitudfinal = 0x7f050051;
		/** String del la longitud inicial
		 */
		public static final int longitudinicial = 0x7f050050;
		/** String masculino
		 */
		public static final int masculino = 0x7f05001b;
		/** String del menu
		 */
		public static final int menu = 0x7f05006b;
		/** String del menu audimetria
		 */
		public static final int menuaudiometria = 0x7f050068;
		/** String del menu experiencias
		 */
		public static final int menuexperiencias = 0x7f050069;
		/** String del menu herramientas
		 */
		public static final int menuherramientas = 0x7f05006a;
		/** String del menu principal
		 */
		public static final int menuprincipal = 0x7f050067;
		/** String del micro
		 */
		public static final int mic = 0x7f050073;
		/** String de mostrar dBFS
		 */
		public static final int mostrardbfs = 0x7f050027;
		/** String del mostrar los valores
		 */
		public static final int mostrarvalores = 0x7f050024;
		/** String del nombre del dialogo
		 */
		public static final int nombre = 0x7f050045;
		/** String of the name application button 
		 */
		public static final int nombreaplicacion = 0x7f050005;
		/** String del nombre de la plantilla del test
		 */
		public static final int nombreplantillatest = 0x7f050043;
		/** String del nombre del test
		 */
		public static final int nombretest = 0x7f050044;
		/** String del nombre del usuario
		 */
		public static final int nombreusuario = 0x7f050018;
		/** String de las ondas estacionarias
		 */
		public static final int ondasestacionarias = 0x7f050034;
		/** String of the parar button 
		 */
		public static final int parar = 0x7f05000b;
		/** String del path de los ficheros
		 */
		public static final int pathficheros = 0x7f05002d;
		/** String del pcm
		 */
		public static final int pcm = 0x7f050059;
		/** String de los picos
		 */
		public static final int picos = 0x7f05005c;
		/** String del alta de plantilla
		 */
		public static final int plantillaalta = 0x7f050042;
		/** String de rectangulos
		 */
		public static final int rectangulos = 0x7f050065;
		/** String de los resultados
		 */
		public static final int resultados = 0x7f050020;
		/** String del sexo
		 */
		public static final int sexo = 0x7f05001a;
		/** String del siguiente
		 */
		public static final int siguiente = 0x7f050009;
		/** String sonometro
		 */
		public static final int sonometro = 0x7f05002e;
		/** String statico
		 */
		public static final int statico = 0x7f050011;
		/** String stream
		 */
		public static final int stream = 0x7f050012;
		/** String del tamano de la ventana
		 */
		public static final int tamanoventana = 0x7f05006c;
		/** String del tipo de onda
		 */
		public static final int tipoonda = 0x7f050052;
		/** String del tipo de plantilla
		 */
		public static final int tipoplantilla = 0x7f050047;
		/** String del tipo de test
		 */
		public static final int tipotest = 0x7f050053;
		/** String del tipo de ventana
		 */
		public static final int tipoventana = 0x7f05006d;
		/** String del tipo de visualizacion
		 */
		public static final int tipovisualizacion = 0x7f050063;
		/** String de la universidad
		 */
		public static final int universidad = 0x7f050001;
		/** String del dialogo- usuario
		 */
		public static final int usuario = 0x7f050017;
		/** String del alta de usuario
		 */
		public static final int usuarioalta = 0x7f050015;
		/** String de los valores
		 */
		public static final int valores = 0x7f050021;
		/** String del variables
		 */
		public static final int variable = 0x7f050036;
		/** String sobre la version de la aplicacion
		 */
		public static final int version = 0x7f050002;
		/** String de voice recognition
		 */
		public static final int voicerecognition = 0x7f050072;
		/** String del volumen
		 */
		public static final int volumen = 0x7f05003f;
		/** String del volumen final
		 */
		public static final int volumenfinal = 0x7f05004c;
		/** String del volumen inicial
		 */
		public static final int volumeninicial = 0x7f05004b;
		/** String del wav
		 */
		public static final int wav = 0x7f050058;
	}
	
	/** Clase Style
	 */
	public static final class style {
		/** Base application theme.
		 */
		public static final int AppBaseTheme = 0x7f060000;
		/** Application theme.
		 */
		public static final int AppTheme = 0x7f060001;
	}

}
