/*
 * Holds a calendar date and time as six int fields, with months counted 1 to 12 and the date
 * fields left at -1 until set, which esValida rejects. The month and day setters roll an
 * overflowing value into the next month or year, so the month should be set before the day.
 * Comparisons turn both dates into zero-padded digit strings (yyyyMMddHHmmss or part of it) and
 * compare the parsed numbers. Zone conversion and differences go through SimpleDateFormat in UTC,
 * and the pintar methods build display strings from the same fields.
 */
package com.fennebex.templarium.util;

import android.content.Context;

import com.fennebex.templarium.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @brief Esta clase es nuestro objeto date con todas las mejoras que necesitamos
 *
 */
public class DateTime {
    /**
     * El valor de fecha mas pequeño
     */
    public static final int MIN_VALUE = 0;

    /**
     * The date fields start at -1 so that an instance built with no arguments fails esValida,
     * while the time fields start at 0 (midnight).
     */
    private int mAno = -1;
    private int mMes = -1;
    private int mDia = -1;
    private int mHora = 0;
    private int mMinutos = 0;
    private int mSegundos = 0;

    public DateTime() {
        
    }

    
    /**
     * Only MIN_VALUE (0) is recognised, giving 1900-01-01 01:01:01; any other value keeps the
     * defaults, which esValida rejects.
     */
    public DateTime(int constante) {
        switch (constante) {
            case MIN_VALUE:
                mAno = 1900;
                mMes = 1;
                mDia = 1;
                mHora = 1;
                mMinutos = 1;
                mSegundos = 1;
                break;
    
            default:
                break;
        }
    }

    public DateTime(int ano, int mes, int dia) {
        mAno = ano;
        mMes = mes;
        mDia = dia;
    }

    public DateTime(int ano, int mes, int dia, int hora, int minutos, int segundos) {
        mAno = ano;
        mMes = mes;
        mDia = dia;
        mHora = hora;
        mMinutos = minutos;
        mSegundos = segundos;
    }

    public static int getDiasTotales(long milis) {
        // Truncating division by 86,400,000 ms, which fits in an int; for example 172,800,000
        // gives 2 and 86,399,999 gives 0, and negative input truncates toward zero.
        return (int) (milis / (1000 * 60 * 60 * 24));
    }

    public int getAno() {
        return mAno;
    }

    public void setAno(int mAno) {
        this.mAno = mAno;
    }

    public int getMes() {
        return mMes;
    }

    public void setMes(int mMes) {
        // Only values above 12 roll over, and they always become January of the next year:
        // setMes(13) and setMes(15) on 2020 both give month 1 of 2021. Zero and negative values
        // are stored unchanged.
        if (mMes > 12) {
            mMes = 1;
            setAno(getAno() + 1);
        }
        this.mMes = mMes;
    }

    public int getDia() {
        return mDia;
    }

    /**
     * The day limit depends on the month already stored. A day past that month's length becomes 1
     * and setMes advances the month, which can also advance the year: month 12 of 2020 with
     * setDia(32) gives 1/1/2021. When the stored month is outside 1..12, no case matches and the
     * day is stored as given.
     */
    public void setDia(int mDia) {
        int pDia = mDia;
        switch (getMes()) {
            case 1:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 2:
                // February's length comes from GregorianCalendar.isLeapYear on the stored year, so
                // 2024 allows 29 days and 2023 allows 28.
                GregorianCalendar calendar = new GregorianCalendar();
                if (calendar.isLeapYear(getAno())) {
                    if (pDia > 29) {
                        pDia = 1;
                        setMes(getMes() + 1);
                    }
                } else {
                    if (pDia > 28) {
                        pDia = 1;
                        setMes(getMes() + 1);
                    }
                }
                break;
            case 3:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 4:
                if (pDia > 30) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 5:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 6:
                if (pDia > 30) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 7:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 8:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 9:
                if (pDia > 30) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 10:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 11:
                if (pDia > 30) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
            case 12:
                if (pDia > 31) {
                    pDia = 1;
                    setMes(getMes() + 1);
                }
                break;
        }
        this.mDia = pDia;
    }

    public int getHora() {
        return mHora;
    }

    public void setHora(int mHora) {
        this.mHora = mHora;
    }

    public int getMinutos() {
        return mMinutos;
    }

    public void setMinutos(int mMinutos) {
        this.mMinutos = mMinutos;
    }

    public int getSegundos() {
        return mSegundos;
    }

    public void setSegundos(int mSegundos) {
        this.mSegundos = mSegundos;
    }

    /**
     * Comprueba sin una fecha es valida
     * 
     * @return True si es valida, false en caso contrario
     */
    public boolean esValida() {
        // Only lower bounds are checked: the year must be at least 1900, and the month and day
        // must be positive.
        if (getAno() >= 1900 && getMes() > 0 && getDia() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored fields as a UTC time and returns a new instance with the same instant in
     * the device's default time zone. Returns null if parsing fails, and leaves the receiver
     * unchanged.
     */
    public DateTime toLocalTime() {
        DateTime result = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(utcZone);
        Date myDate;

        try {
            // The text is built without zero padding, for example "2020-3-5 7:4:9".
            // SimpleDateFormat accepts numeric fields with fewer digits, and its default lenient
            // mode rolls out-of-range values over instead of throwing.
            myDate = simpleDateFormat.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":"
                    + getSegundos());
        } catch (ParseException e) {
            return result;
        }
        // The instant is formatted back with the same pattern in the default zone, so the output
        // is zero-padded and always splits into three date parts and three time parts. For
        // example, 2020-03-05 23:30:00 UTC in a UTC+2 zone becomes 2020-03-06 01:30:00.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = simpleDateFormat.format(myDate);

        int a = Integer.parseInt(formattedDate.split(" ")[0].split("-")[0]);
        int m = Integer.parseInt(formattedDate.split(" ")[0].split("-")[1]);
        int d = Integer.parseInt(formattedDate.split(" ")[0].split("-")[2]);

        int h = Integer.parseInt(formattedDate.split(" ")[1].split(":")[0]);
        int mm = Integer.parseInt(formattedDate.split(" ")[1].split(":")[1]);
        int s = Integer.parseInt(formattedDate.split(" ")[1].split(":")[2]);

        result = new DateTime(a, m, d, h, mm, s);

        return result;

    }

    /**
     * Returns a new instance with the same date and the time set to 00:00:00; the receiver is not
     * changed.
     */
    public DateTime SoloFecha() {
        return new DateTime(getAno(), getMes(), getDia(), 0, 0, 0);
    }

    /**
     * Retorna que dia de la semana es esa fecha.<br>
     * Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
     * Calendar.SUNDAY
     */
    public int diaDeLaSemana() {
        // GregorianCalendar months start at 0, hence the -1. The result is a Calendar constant
        // from SUNDAY (1) to SATURDAY (7).
        int result = new GregorianCalendar(getAno(), getMes() - 1, getDia()).get(Calendar.DAY_OF_WEEK);
        return result;
    }

    /**
     * Compares year, month and day only and ignores the time fields.
     */
    public boolean mismoDia(DateTime fecha) {
        boolean result = false;
        if (this.getAno() == fecha.getAno() && this.getMes() == fecha.getMes() && this.getDia() == fecha.getDia()) {
            result = true;
        }
        return result;
    }

    /**
     * Returns -1, 0 or 1 by encoding both dates as yyyyMMddHHmmss numbers; for example, 2020-03-05
     * 07:04:09 becomes 20200305070409. Numeric order follows date order while every field after
     * the year has at most two digits and both years have the same number of digits.
     */
    public int compareTo(DateTime fecha) {
        int resultado = 0;
        String a = getAno() + "";
        String m = "";
        String d = "";
        String h = "";
        String mm = "";
        String s = "";
        if (getMes() < 10) {
            m = "0" + getMes();
        } else {
            m = "" + getMes();
        }
        if (getDia() < 10) {
            d = "0" + getDia();
        } else {
            d = "" + getDia();
        }
        if (getHora() < 10) {
            h = "0" + getHora();
        } else {
            h = "" + getHora();
        }
        if (getMinutos() < 10) {
            mm = "0" + getMinutos();
        } else {
            mm = "" + getMinutos();
        }
        if (getSegundos() < 10) {
            s = "0" + getSegundos();
        } else {
            s = "" + getSegundos();
        }
        // At most 14 digits for a four-digit year, which fits in a long.
        long miFecha = Long.parseLong(a + m + d + h + mm + s);

        a = fecha.getAno() + "";
        if (fecha.getMes() < 10) {
            m = "0" + fecha.getMes();
        } else {
            m = "" + fecha.getMes();
        }
        if (fecha.getDia() < 10) {
            d = "0" + fecha.getDia();
        } else {
            d = "" + fecha.getDia();
        }
        if (fecha.getHora() < 10) {
            h = "0" + fecha.getHora();
        } else {
            h = "" + fecha.getHora();
        }
        if (fecha.getMinutos() < 10) {
            mm = "0" + fecha.getMinutos();
        } else {
            mm = "" + fecha.getMinutos();
        }
        if (fecha.getSegundos() < 10) {
            s = "0" + fecha.getSegundos();
        } else {
            s = "" + fecha.getSegundos();
        }

        long otraFecha = Long.parseLong(a + m + d + h + mm + s);

        if (miFecha < otraFecha) {
            resultado = -1;
        } else if (miFecha > otraFecha) {
            resultado = 1;
        }
        return resultado;
    }

    /**
     * Same scheme using HHmmss only, so the dates are ignored. For example, 09:30:00 gives 93000
     * and 10:00:00 gives 100000, so comparing them returns -1. Six digits fit in an int.
     */
    public int compareHourTo(DateTime fecha) {
        int resultado = 0;
        String h = "";
        String mm = "";
        String s = "";

        if (getHora() < 10) {
            h = "0" + getHora();
        } else {
            h = "" + getHora();
        }
        if (getMinutos() < 10) {
            mm = "0" + getMinutos();
        } else {
            mm = "" + getMinutos();
        }
        if (getSegundos() < 10) {
            s = "0" + getSegundos();
        } else {
            s = "" + getSegundos();
        }
        int miFecha = Integer.parseInt(h + mm + s);
        if (fecha.getHora() < 10) {
            h = "0" + fecha.getHora();
        } else {
            h = "" + fecha.getHora();
        }
        if (fecha.getMinutos() < 10) {
            mm = "0" + fecha.getMinutos();
        } else {
            mm = "" + fecha.getMinutos();
        }
        if (fecha.getSegundos() < 10) {
            s = "0" + fecha.getSegundos();
        } else {
            s = "" + fecha.getSegundos();
        }
        int otraFecha = Integer.parseInt(h + mm + s);
        if (miFecha < otraFecha) {
            resultado = -1;
        } else if (miFecha > otraFecha) {
            resultado = 1;
        }
        return resultado;
    }

    /**
     * Same scheme using yyyyMMdd only (5 March 2020 gives 20200305), so the time fields do not
     * affect the result.
     */
    public int comparaSoloFecha(DateTime fecha) {
        int resultado = 0;
        String a = getAno() + "";
        String m = "";
        String d = "";

        if (getMes() < 10) {
            m = "0" + getMes();
        } else {
            m = "" + getMes();
        }
        if (getDia() < 10) {
            d = "0" + getDia();
        } else {
            d = "" + getDia();
        }

        long miFecha = Long.parseLong(a + m + d);

        a = fecha.getAno() + "";
        if (fecha.getMes() < 10) {
            m = "0" + fecha.getMes();
        } else {
            m = "" + fecha.getMes();
        }
        if (fecha.getDia() < 10) {
            d = "0" + fecha.getDia();
        } else {
            d = "" + fecha.getDia();
        }

        long otraFecha = Long.parseLong(a + m + d);

        if (miFecha < otraFecha) {
            resultado = -1;
        } else if (miFecha > otraFecha) {
            resultado = 1;
        }
        return resultado;
    }

    /**
     * Changes this instance and returns it so calls can be chained. The lenient GregorianCalendar
     * normalises the day count, so 2020-02-28 plus 2 gives 2020-03-01, and a negative count moves
     * backward. The time fields are left as they are.
     */
    public DateTime addDays(int numero) {
        GregorianCalendar calendar = new GregorianCalendar(getAno(), getMes() - 1, getDia() + numero);
        mAno = calendar.get(Calendar.YEAR);
        mMes = calendar.get(Calendar.MONTH) + 1;
        mDia = calendar.get(Calendar.DAY_OF_MONTH);
        return this;
    }

    /**
     * Returns this minus fecha in milliseconds, positive when this is later; for example, one day
     * apart gives 86,400,000. Both sides are parsed as UTC, so daylight-saving shifts do not
     * affect the gap.
     */
    public long subtract(DateTime fecha) {
        long diferencia = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(utcZone);
        Date myDate = null;
        Date oDate = null;
        try {
            myDate = simpleDateFormat.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":"
                    + getSegundos());
        } catch (ParseException e) {

        }
        try {
            oDate = simpleDateFormat.parse(fecha.getAno() + "-" + fecha.getMes() + "-" + fecha.getDia() + " " + fecha.getHora() + ":"
                    + fecha.getMinutos() + ":" + fecha.getSegundos());
        } catch (ParseException e) {

        }
        diferencia = myDate.getTime() - oDate.getTime();
        return diferencia;
    }

    /**
     * Returns fecha minus this in seconds, the opposite sign to subtract; for example, 10:00:00 to
     * 10:01:30 gives 90. TimeUnit truncates any leftover milliseconds toward zero.
     */
    public long segundosTranscurridosHasta(DateTime fecha) {
        Date myDate = null;
        Date oDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(utcZone);
        try {
            myDate = simpleDateFormat.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":"
                    + getSegundos());
        } catch (ParseException e) {

        }
        try {
            oDate = simpleDateFormat.parse(fecha.getAno() + "-" + fecha.getMes() + "-" + fecha.getDia() + " " + fecha.getHora() + ":"
                    + fecha.getMinutos() + ":" + fecha.getSegundos());
        } catch (ParseException e) {

        }
        long diffInMs = oDate.getTime() - myDate.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
        return diffInSec;
    }

    /**
     * Formats the date as dd/MM/yyyy with day and month zero-padded (5 March 2020 gives
     * "05/03/2020"); the year is not padded.
     */
    public String pintarFecha() {
        String dia = getDia() + "";
        if (dia.length() == 1) {
            dia = "0" + dia;
        }
        String mes = getMes() + "";
        if (mes.length() == 1) {
            mes = "0" + mes;
        }
        return dia + "/" + mes + "/" + getAno();

    }

    /**
     * Formats the date in year-first order as yyyy/MM/dd, for example "2020/03/05".
     */
    public String pintarFechaReves() {
        String dia = getDia() + "";
        if (dia.length() == 1) {
            dia = "0" + dia;
        }
        String mes = getMes() + "";
        if (mes.length() == 1) {
            mes = "0" + mes;
        }
        return getAno() + "/" + mes + "/" + dia;
    }

    /**
     * The month name comes from string resources, so its language follows the app's localised
     * resources. A month outside 1..12 leaves the name empty. The result is the unpadded day, the
     * de string, the month, the de string again and the year, separated by spaces.
     */
    public String pintarFechaConLetra(Context contexto) {
        String mes = "";
        switch (getMes()) {
            case 1:
                mes = contexto.getString(R.string.enero);
                break;
            case 2:
                mes = contexto.getString(R.string.febrero);
                break;
            case 3:
                mes = contexto.getString(R.string.marzo);
                break;
            case 4:
                mes = contexto.getString(R.string.abril);
                break;
            case 5:
                mes = contexto.getString(R.string.mayo);
                break;
            case 6:
                mes = contexto.getString(R.string.junio);
                break;
            case 7:
                mes = contexto.getString(R.string.julio);
                break;
            case 8:
                mes = contexto.getString(R.string.agosto);
                break;
            case 9:
                mes = contexto.getString(R.string.septiembre);
                break;
            case 10:
                mes = contexto.getString(R.string.octubre);
                break;
            case 11:
                mes = contexto.getString(R.string.noviembre);
                break;
            case 12:
                mes = contexto.getString(R.string.diciembre);
                break;
        }
        return getDia() + " " + contexto.getString(R.string.de) + " " + mes + " " + contexto.getString(R.string.de) + " " + getAno();

    }

    public String pintarFechaCompleta() {
        // No padding is applied, so 2020-03-05 07:04:09 prints as "5/3/2020 7:4:9".
        return getDia() + "/" + getMes() + "/" + getAno() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos();

    }

    public String pintarHora() {
        // Gives hour and minute only, unpadded, so 07:04 prints as "7:4".
        return getHora() + ":" + getMinutos();

    }

    /**
     * Returns yyMMdd as an int; for example, 2020-03-05 gives 200305. The year is cut to its third
     * and fourth characters, so it needs at least four digits, and the century is dropped:
     * 1999-12-31 gives 991231 and 2000-01-01 gives 101.
     */
    public int fechaFormatoComparar() {
        String dia = getDia() + "";
        if (dia.length() == 1) {
            dia = "0" + dia;
        }
        String mes = getMes() + "";
        if (mes.length() == 1) {
            mes = "0" + mes;
        }
        String ano = getAno() + "";
        ano = ano.charAt(2) + "" + ano.charAt(3);
        return Integer.parseInt(ano + mes + dia);
    }

}
