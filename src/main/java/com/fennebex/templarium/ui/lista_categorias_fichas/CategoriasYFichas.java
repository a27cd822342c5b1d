/*
 * Mutable record for one list entry that is either a category or a ficha, told apart only by the
 * categoria flag. It holds a title, icon, dates, coordinates, phone, image path and two string
 * arrays of entidades and keywords. An instance is built from an id, which starts both arrays
 * empty, or copied from another instance, and is then filled through setters. toString joins the
 * entidades and then the keywords into one space-separated string, and the day, month and year
 * getters never return null.
 */
package com.fennebex.templarium.ui.lista_categorias_fichas;

/***
 * clase que recibe datos de fichas o categorias,
 * diferenciados por el parametro categoria
 */
public class CategoriasYFichas {

	/**
	 * Set by both constructors but still changeable later through setId, so it is not fixed once
	 * the object is built.
	 */
	private int id;
	private String titulo;
	private String icono;
	private String descripcion;
	private String tipo;
	private String diaIni;
	private String mesIni;
	private String anioIni;
	private String diaFin;
	private String mesFin;
	private String anioFin;
	private boolean esFavorito;
	/**
	 * Coordinates start as "" rather than null, so an instance built from an id reads empty
	 * coordinates until they are set; they are kept as text, not numbers.
	 */
	private String latitud = "";
	private String longitud = "";
	private String telefono;
	private String imagenPath;
	private String[] entidades;
	private String[] keywords;
	private boolean categoria;
	/**
	 * Both full dates and prioridad read 0 when never set; they are stored as int, unlike the
	 * separate day, month and year strings.
	 */
	private int fechaCompletaIni = 0;
	private int fechaCompletaFin = 0;
	private int prioridad = 0;
	/**
	 * Hours start as "" rather than null.
	 */
	private String horaIni = "";
	private String horaFin = "";

	private double distancia = 0;//la distancia respecto a nuestra posicion hasta el punto
	//de la ficha, se utiliza para ordenar por distancia

	private int ordenacionEnLista = 0; //se utiliza para ordernar en la lista

	private boolean padreEventos;
	private boolean destacado;

	private boolean aviso = false; //para indicar si la cabecera ha de tener un simbolo de aviso
	private boolean abierto = false;//para animar constantemente las aperturas
	private boolean animandose = false;//para animar constantemente las aperturas
	
	public boolean isAbierto() {
		return abierto;
	}

	public void setAbierto(boolean abierto) {
		this.abierto = abierto;
	}

	public boolean isAviso() {
		return aviso;
	}

	public void setAviso(boolean aviso) {
		this.aviso = aviso;
	}

	public int getOrdenacionEnLista() {
		return ordenacionEnLista;
	}

	public void setOrdenacionEnLista(int ordenacionEnLista) {
		this.ordenacionEnLista = ordenacionEnLista;
	}

	public double getDistancia() {
		return distancia;
	}

	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

	public String getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public int getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(int prioridad) {
		this.prioridad = prioridad;
	}

	public int getFechaCompletaIni() {
		return fechaCompletaIni;
	}

	public void setFechaCompletaIni(int fechaIniCompleta) {
		this.fechaCompletaIni = fechaIniCompleta;
	}

	public int getFechaCompletaFin() {
		return fechaCompletaFin;
	}

	public void setFechaCompletaFin(int fechaFinCompleta) {
		this.fechaCompletaFin = fechaFinCompleta;
	}

	/***
	 * constructor que inicializa
	 * entidad y keywords vacios
	 */
	public CategoriasYFichas(int id){
		// Only id, the two arrays and destacado are set here. Other strings stay null except
		// latitud, longitud, horaIni and horaFin, which start as "". categoria starts false, so
		// the object counts as a ficha until setCategoria(true) is called.
		super();
		this.id = id;
		entidades = new String[0];
		keywords= new String[0];
		destacado = false;
	}

	public boolean isDestacado() {
		return destacado;
	}

	public boolean isCategoria() {
		return categoria;
	}

	public void setCategoria(boolean categoria) {
		this.categoria = categoria;
	}

	public void setDestacado(boolean destacado) {
		this.destacado = destacado;
	}

	/***
	 * constructor que coge otro objeto que le pases
	 * @param clase de otro objeto, ficha o categoria
	 */
	public CategoriasYFichas(CategoriasYFichas clase) {
		// Copies field by field. entidades and keywords are assigned by reference, so both objects
		// share the same arrays and a change to an element shows in both. destacado,
		// ordenacionEnLista, aviso, abierto and animandose are not copied and keep their defaults
		// of false or 0.
		super();
		this.id = clase.id;
		this.padreEventos = clase.padreEventos;
		this.titulo = clase.titulo;
		this.icono = clase.icono;
		this.descripcion = clase.descripcion;
		this.tipo = clase.tipo;
		this.diaIni = clase.diaIni;
		this.mesIni = clase.mesIni;
		this.anioIni = clase.anioIni;
		this.diaFin = clase.diaFin;
		this.mesFin = clase.mesFin;
		this.anioFin = clase.anioFin;
		this.esFavorito = clase.esFavorito;
		this.latitud = clase.latitud;
		this.longitud = clase.longitud;
		this.telefono = clase.telefono;
		this.imagenPath = clase.imagenPath;
		this.entidades = clase.entidades;
		this.keywords = clase.keywords;
		this.categoria = clase.categoria;
		this.fechaCompletaIni = clase.fechaCompletaIni;
		this.fechaCompletaFin = clase.fechaCompletaFin;
		this.prioridad = clase.prioridad;
		this.horaIni = clase.horaIni;
		this.horaFin = clase.horaFin;
		this.distancia = clase.distancia;
	}

	public int getId() {
		return id;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo){
		this.titulo = titulo;
	}
	public String getIcono() {
		return icono;
	}
	public void setIcono(String icono){
		this.icono = icono;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getTipo(){
		return tipo;
	}

	public void setTipo(String tipo){
		this.tipo = tipo;
	}

	/**
	 * Returns "" when unset. getMesIni, getAnioIni, getDiaFin, getMesFin and getAnioFin follow the
	 * same rule, while the other String getters, such as getTitulo, can return null.
	 */
	public String getDiaIni() {
		if(diaIni != null)
			return diaIni;
		return "";
	}

	public void setDiaIni(String diaIni){
		this.diaIni = diaIni;
	}

	public String getMesIni() {
		if(mesIni != null)
			return mesIni;
		return "";
	}

	public void setMesIni(String mesIni){
		this.mesIni = mesIni;
	}

	public String getAnioIni() {
		if(anioIni != null)
			return anioIni;
		return "";
	}
	public boolean getEsFavorito() {
		return esFavorito;
	}
	public void setEsFavorito(boolean esFavorito) {
		this.esFavorito = esFavorito;
	}

	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public void setAnioIni(String anioIni) {
		this.anioIni = anioIni;
	}

	public String[] getEntidades() {
		return entidades;
	}

	public void setEntidades(String[] entidades) {
		this.entidades = entidades;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String getImagenPath() {
		return imagenPath;
	}

	public void setImagenPath(String imagenPath) {
		this.imagenPath = imagenPath;
	}

	@Override
	public String toString(){
		String respuesta = "";
		// Each element is followed by one space, so entidades {"A","B"} and keywords {"x"} give "A
		// B x " with a trailing space, and two empty arrays give "".
		for (int i = 0; i < this.entidades.length;i++){
			respuesta += this.entidades[i] + " ";
		}
		for (int i = 0; i < this.keywords.length;i++){
			respuesta += this.keywords[i] + " ";
		}
		return respuesta;
	}

	public boolean isPadreEventos() {
		return padreEventos;
	}

	public void setPadreEventos(boolean evento) {
		this.padreEventos = evento;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDiaFin() {
		if(diaFin!= null)
			return diaFin;
		return "";
	}

	public void setDiaFin(String diaFin) {
		this.diaFin = diaFin;
	}

	public String getMesFin() {
		if(mesFin!= null)
			return mesFin;
		return "";
	}

	public void setMesFin(String mesFin) {
		this.mesFin = mesFin;
	}

	public String getAnioFin() {
		if(anioFin != null)
			return anioFin;
		return "";
	}

	public void setAnioFin(String anioFin) {
		this.anioFin = anioFin;
	}
	/**
	 * Reads the same esFavorito field as getEsFavorito.
	 */
	public boolean isEsFavorito() {
		return esFavorito;
	}
}
