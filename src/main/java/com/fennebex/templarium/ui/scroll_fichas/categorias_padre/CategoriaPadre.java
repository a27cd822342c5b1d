/*
 * Holds one parent category: an id, a title, a description, a colour, and the icon and background
 * image references that AdapterCategoriasPadre passes to MediaManager.getImage. The fields are set
 * only in the constructor and have no setters.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_padre;

public class CategoriaPadre
{
	private String titulo;
	private String descripcion;
	private String imagenFondo;
	private String icono;
	private int color;
	private int id_padre;
	
	public CategoriaPadre(int ID, String titulo, int color, String icono, String descripcion, String imagen)
	{
		id_padre = ID;
		this.titulo=titulo;
		this.color=color;
		this.icono=icono;
		this.descripcion=descripcion;
		this.imagenFondo=imagen;
	}
	
	public String getImagenFondo()
	{
		return imagenFondo;
	}
	
	public int getId() {
		return id_padre;
	}
	
	public String getDescripcion()
	{
		return descripcion;
	}
	
	public String getTitulo()
	{
		return titulo;
	}

	public int getColor()
	{
		return color;
	}

	public String getIcono()
	{
		return icono;
	}
	
	/**
	 * Builds a new instance from the argument's fields; the receiver's own fields are not read.
	 */
	public CategoriaPadre copia(CategoriaPadre cp)
	{
		CategoriaPadre c= new CategoriaPadre(cp.getId(), cp.getTitulo(), cp.getColor(), cp.getIcono(), cp.getDescripcion(), cp.getImagenFondo());
		return c;
	}
	
}
