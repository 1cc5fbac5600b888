/**
 * Stores a decimal number as mantissa × 10^exponent in two longs and supports conversion to long
 * and String, multiplication, and division by a long. The non-default constructors force exponent
 * 0 whenever the mantissa is 0, so zeros built by them match field for field. multiply and divide
 * keep mantissas within long range by trading low digits for exponent steps, so results may be
 * truncated. toString calls normalize, which strips trailing zeros from this object itself. A
 * mantissa and exponent both equal to Long.MAX_VALUE act as the NaN marker, which divide returns
 * for a zero divisor.
 */
public final class LongDecimal
{
      /**
       * NaN marker; toString checks both of its fields and prints NaN on a match.
       */
      private final static LongDecimal NAN = new LongDecimal(Long.MAX_VALUE,
                                                              Long.MAX_VALUE);

      /**
       * Comparison constants for multiply and divide; the shown methods only read or copy them.
       */
      private static LongDecimal ZERO = new LongDecimal();
      private static LongDecimal ONE = new LongDecimal(1);
      private static final LongDecimal LNMAX = new LongDecimal(
         -6931471805599453094l, -19);
      private long mantissa;
      private long exponent;
      /**
       * Equals Long.MAX_VALUE / 100, so a mantissa below it in magnitude can be multiplied by 10
       * without overflow; approxEquals relies on this when aligning exponents.
       */
      private long precisionLimit = 92233720368547758l;

      //constructors
      public LongDecimal ()
      {
            exponent = 0;
            mantissa = 0;
      }
      
      public LongDecimal (long l)
      {
            mantissa = l;
            exponent = 0;
      }
      
      private LongDecimal (long m, long e)
      {
            mantissa = m;
            // Zero is stored with exponent 0, so any two zeros built here compare equal field by
            // field.
            if (mantissa == 0)
            {
                  exponent = 0;
            }
            else
            {
                  exponent = e;
            }
      }
      
      //copy constructor
      private LongDecimal (LongDecimal origval)
      {
            mantissa = origval.mantissa;
            if (mantissa == 0)
            {
                  exponent = 0;
            }
            else
            {
                  exponent = origval.exponent;
            }
      }
      // conversion to long works for values only between Long.MIN and Long.MAX
      public final long toLong ()
      {
            long e = exponent;
            long m = mantissa;

            // Moves the exponent to 0 one digit at a time; a negative exponent drops digits
            // through truncating division, so mantissa 1234 with exponent -2 gives 123, then 12.
            while (e != 0)
            {
                  if (e < 0)
                  {
                        m /= 10;
                        e++;
                  }
                  else
                  {
                        m *= 10;
                        e--;
                  }
            }
            return m;
      }
      
      // Conversion to String
       
      public final String toString ()
      {
            if (mantissa == NAN.mantissa && exponent == NAN.exponent)
                  return "NaN";
            // start out by normalizing
            normalize();

            Long l = new Long(mantissa);
            String result  = l.toString();
            int    length  = result.length();
            boolean neg = false;
            // deal with negative numbers
            if (mantissa < 0)
            {
                  neg   = true;
                  // Drops the minus sign; the post-decrement leaves length as the digit count.
                  result = result.substring(1, length--);
            }

            StringBuffer sb  = new StringBuffer();

            if (exponent < 0)
            {
                  // smaller than 1 number
                  // check if the exposant is greater than
                  // the length of the number
                  int cutoff = (int) (Math.abs(exponent));
                  // Example: mantissa 12345 with exponent -2 gives cutoff 2 and 123.45.
                  if (cutoff < length)
                  {
                        sb.append(result.substring(0, length - cutoff));
                        sb.append(".");
                        sb.append(result.substring(length - cutoff));
                  }
                  else
                  {
                        // Example: mantissa 5 with exponent -3 gives 5, two inserted zeros, then
                        // 0.005.
                        sb.append(result);
                        for (int i = 0; i < (cutoff - length); i++)
                        {
                              sb.insert(0, "0");
                        }
                        sb.insert(0, "0.");
                  }
            }
            else
            {
                  // integers, big values in scientific notation
                  if ((exponent + length) > 6)
                  {
                        sb.append(result.charAt(0));
                        if(result.length() > 1)
                        {
                              sb.append(".");
                              sb.append(result.substring(1));
                        }
                        else
                        {
                              sb.append(".0");
                        }
                        sb.append("E"+(length - 1 + exponent));
                  }
                  else
                  {
                        // Example: mantissa 12 with exponent 3 gives 12000.
                        sb.append(result);
                        for (int i = 0; i < exponent; i++)
                        {
                              sb.append("0");
                        }
                  }
            }
            result = sb.toString();
            if (neg)
            {
                  result = "-" + result;
            }
            return result;
      }
      
      // arithmetic operations


      public final LongDecimal multiply (LongDecimal val)
      {
            // Works on copies, so scaling leaves this and val as they were.
            LongDecimal x = new LongDecimal(this);
            LongDecimal y = new LongDecimal(val);
            
            boolean xneg = false;
            boolean yneg = false;
            
            
            // A zero on either side returns early, before the scaling loop, which divides by each
            // mantissa and so needs both to be nonzero.
            if(y.approxEquals(ZERO) || x.approxEquals(ZERO))
                  return (new LongDecimal(ZERO));
            
            if(y.approxEquals(ONE))
                  return(new LongDecimal(x));
            
            // work with absolute values, remember the signs
            
            if(x.mantissa < 0)
            {
                  xneg = true;
                  x.mantissa = -x.mantissa;
            }
            if(y.mantissa < 0)
            {
                  yneg = true;
                  y.mantissa = -y.mantissa;
            }
            
            
            // scale down the larger mantissa until the product fits in a long
            
            while(true)
            {
                  // Example: with both mantissas at 10^10, Long.MAX_VALUE / 10^10 is 922337203, so
                  // x drops to 10^8 with exponent +2 and the product 10^18 fits.
                  if(y.mantissa > x.mantissa)
                  {
                        if( (Long.MAX_VALUE / x.mantissa) < y.mantissa)
                        {
                              y.mantissa /= 10;
                              y.exponent++;
                        }
                        else
                              break;
                  }
                  else
                  {
                        if( (Long.MAX_VALUE / y.mantissa) < x.mantissa)
                        {
                              x.mantissa /= 10;
                              x.exponent++;
                        }
                        else
                              break;
                  }
            }
            
            // restore the signs
            
            if(xneg)
                  x.mantissa = -x.mantissa;
            if(yneg)
                  y.mantissa = -y.mantissa;
            
            // Exponents add; digits removed during scaling are lost, not rounded.
            long rexp = x.exponent + y.exponent;
            long rman = x.mantissa * y.mantissa;
            
            
            return (new LongDecimal(rman, rexp));
            
      }
      
      
      public final LongDecimal divide (long divisor)
      {
            LongDecimal val = new LongDecimal(divisor, 0);
            LongDecimal x = this;
            LongDecimal y = val;
            if(y.approxEquals(ONE))
                  return(new LongDecimal(x));
            
            long dividendexp = x.exponent;
            long divisorexp = y.exponent;
            long divisorman = y.mantissa;
            if(divisorman == 0)
                  return (new LongDecimal(NAN));
            long dividendman = x.mantissa;
            if(dividendman == 0)
                  return (new LongDecimal(ZERO));

            long tmp = 0;
            long res;
            // long division, one decimal digit per step
            while(true)
            {
                  // Each pass adds one quotient digit: res is the previous quotient times ten plus
                  // the next digit. Example: 1 / 4 gives res 0, then 2 with remainder 2 scaled to
                  // 20 at exponent -2, then 25 with remainder 0. The result is 25 × 10^-2 = 0.25.
                  res = tmp + dividendman / divisorman;
                  dividendman %= divisorman;
                  // Stops on an exact result, or once the quotient reaches Long.MAX_VALUE / 10 in
                  // magnitude, since one more digit could overflow; later digits are dropped.
                  if(dividendman == 0 || Math.abs(res) > 922337203685477580L)
                        break;

                  // A remainder is always smaller than the divisor, so this only triggers for a
                  // huge divisor; shrinking the divisor and raising its exponent then takes the
                  // place of growing the remainder.
                  if(Math.abs(dividendman) > 922337203685477580L)
                  {
                        divisorman /= 10;
                        divisorexp++;
                  }
                  else
                  {
                        dividendman *= 10;
                        dividendexp--;
                  }
                  tmp = res * 10;
            }
            
            LongDecimal ld = new LongDecimal(res, dividendexp - divisorexp);
            // Strips trailing zeros left by the scaling steps.
            ld.normalize();
            
            return ld;
      }
      
      /**
       * Removes trailing decimal zeros, raising the exponent once per digit, so 1200 × 10^0
       * becomes 12 × 10^2; the zero check matters because 0 % 10 is 0 and the loop would never
       * end.
       */
      private void normalize()
      {
            // Can't do anything to zero
            if (mantissa == 0)
                  return;

            // remove zeroes
            while (mantissa % 10 == 0)
            {
                  mantissa /= 10;
                  exponent++;
            }
            
            
      }
      /**
       * Compares two values after aligning their exponents, for gaps of at most 20 digits; larger
       * gaps always give false.
       */
      private boolean approxEquals(final LongDecimal origval)
      {
            long e1 = exponent;
            long e2 = origval.exponent;
            long m1 = mantissa;
            long m2 = origval.mantissa;
         
            
            // both zero, or identical mantissa and exponent
            if((m1 == 0L && m2 == 0L) || (m1 == m2 && e1 == e2))
            {
                  return true;
            }
            long e12;
            if((e12 = e1 - e2) >= -20 && e12 <= 20)
            {
                  // Raises the mantissa with the larger exponent one digit at a time while it
                  // stays below precisionLimit, otherwise truncates the other side, so digits can
                  // be lost and close values may match. Example: 5 × 10^1 against 50 × 10^0
                  // becomes 50 against 50, which is true.
                  while(e1 != e2)
                  {
                        if(e1 > e2)
                        {
                              if(Math.abs(m1) < precisionLimit)
                              {
                                    m1 *= 10;
                                    e1--;
                              }
                              else
                              {
                                    m2 /= 10;
                                    e2++;
                              }
                        }
                        else if(e1 < e2)
                        {
                              if(Math.abs(m2) < precisionLimit)
                              {
                                    m2 *= 10;
                                    e2--;
                              }
                              else
                              {
                                    m1 /= 10;
                                    e1++;
                              }
                        }
                  }
                  if(m1 == m2)
                        return true;
                  else
                        return false;
            }
            else
                  return false;
      }

}
