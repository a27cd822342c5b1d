/*
 * Holds a parent category's id, title, colour, icon, description and background image as set once
 * in the constructor. Only getters are exposed, and copia builds a new instance from another one's
 * values.
 */
package com.fennebex.templarium.util;

public class CategoriaPadre {
	//Variables de clase
	int id_padre;
	String titulo;
	int color;
	String icono;
	String descripcion;
	String imagenFondo;
	
	public CategoriaPadre(int ID,String t,int c,String i,String d,String img){
		id_padre=ID;
		titulo=t;
		color=c;
		icono=i;
		descripcion=d;
		imagenFondo=img;
	}
	
	
	public String getImagenFondo(){
		return imagenFondo;
	}
	public int getid_padre(){
		return id_padre;
	}
	public String getDescripcion(){
		return descripcion;
	}
	public String getTitulo() {
		return titulo;
	}

	public int getColor() {
		return color;		
	}
	
	public String getIcono(){
		return icono;
	}
	
	/**
	 * Uses only the argument's values, not this instance's; the new object shares the same String
	 * references.
	 */
	public CategoriaPadre copia(CategoriaPadre cp){
		CategoriaPadre c = new CategoriaPadre(cp.getid_padre(), cp.getTitulo(), cp.getColor(), cp.getIcono(), cp.getDescripcion(), cp.getImagenFondo());
		return c;
	}
}
