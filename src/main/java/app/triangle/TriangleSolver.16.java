package app.triangle;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.Buffer;
import app.core.Equations;
import app.circle.LinearSystemSolver;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Operation.Operator;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;
import app.text.Messages;

public class TriangleSolver extends FigureSolver {

   public static enum TriangleType {
      Undetermined,         //  Nieokreślony,  niestandardowy
      Equilateral,          //  Równoboczny
      Isosceles,            //  Równoramienny
      HalfEquilateral,      //  Połówka trójkąta równobocznego (60°)
      HalfSquare            //  Połowka kwadratu ( 45°)
   }

   private Expression heightA;
   private Expression inradius;
   private Expression circumradius;
   private Expression circumradius2;
   private AngleType kind;
   private Expression cosineBeta;

   private Expression area;

   private Expression medianA;

   Figure figure;
   private Variable variable;
   private Expression term;
   private Expression operand;
   private Expression factor;
   private final RuleSet problemType;
   private Expression R;

   /**
    * Works only for a right triangle: given the medians to both legs it derives both legs, then
    * records the second leg as following from the first.
    */
   public void deriveSideFromMedian( Quantity x ) {
      if ( kind != AngleType.Right ) return;
      if ( !(figure instanceof RightTriangle) ) return;

      RightTriangle rt = (RightTriangle) figure;
      Quantity p1 = rt.medianOf( x );
      Quantity x2 = x == rt.firstLeg() ? rt.secondLeg() : rt.firstLeg();
      Quantity p2 = rt.medianOf( x2 );

      Expression v1 = valueAt( p1.ordinal() );
      Expression v2 = valueAt( p2.ordinal() );

      if ( v1 == null || v2 == null ) return;

      // Worked example: legs 3 and 4 give p1² = 9/4 + 16 = 18.25 and p2² = 9 + 4/4 = 10.
      int derived = x.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Buffer buffer = new Buffer();
      buffer.put( 0, Format.labelOf( x.ordinal() ) );
      Equations equations = new Equations( buffer );
      String[] exp_x = equations.format( null, new Constant( 2L ) );

      Buffer buffer2 = new Buffer();
      buffer2.put( 0, Format.labelOf( x2.ordinal() ) );
      equations = new Equations( buffer2 );
      String[] exp_x2 = equations.format( null, new Constant( 2L ) );

      Buffer buffer3 = new Buffer();
      buffer3.put( 0, Format.labelOf( p1.ordinal() ) );
      equations = new Equations( buffer3 );
      String[] exp_p1 = equations.format( null, new Constant( 2L ) );

      Buffer buffer4 = new Buffer();
      buffer4.put( 0, Format.labelOf( p2.ordinal() ) );
      equations = new Equations( buffer4 );
      String[] exp_p2 = equations.format( null, new Constant( 2L ) );

      // Each median gives one linear equation in the squares of both legs:
      // 1/4 x^2 + x2^2 = p1^2 and x^2 + 1/4 x2^2 = p2^2
      LinearSystemSolver solver = new LinearSystemSolver( false );
      solver.setUnknowns( exp_x, exp_x2, null );
      solver.setAutoSolve( false );
      solver.setA11( new Constant( 1L, 4L ) );
      solver.setA12( new Constant( 1L ) );
      solver.setB1( new Variable( "c1", exp_p1 ) );
      solver.setA21( new Constant( 1L ) );
      solver.setA22( new Constant( 1L, 4L ) );
      solver.setB2( new Variable( "c2", exp_p2 ) );

      Operation ei0 = new Operation( new Constant( 1L, 2L ),
                                     Operator.Multiplication, new Fraction( 2L ));
      ei0.addOperand( new Variable( "a", Format.symbolOf( x.ordinal() ) ) );
      Variable eix = new Variable( "b", Format.symbolOf( x2.ordinal() ), new Fraction( 2L ) );

      Operation i0 = new Operation( ei0, Operator.Addition );
      i0.addOperand(eix);

      Operation ef0 = new Operation( new Constant( 1L, 2L ), Operator.Multiplication,  new Fraction( 2L ) );
      ef0.addOperand( new Variable( "b", Format.symbolOf( x2.ordinal() ) ) );

      Variable erx = new Variable( "a", Format.symbolOf( x.ordinal() ), new Fraction( 2L ) );

      Operation r0 = new Operation( erx, Operator.Addition );
      r0.addOperand( ef0 );

      Step step = new Step( solver.getPrinter().formatSystem( figure.buildEquation( i0.render(), exp_p1 ), figure.buildEquation( r0.render(), exp_p2 ) ) );
      solution.add(step);

      setDependencies( derived, new int[] {p1.ordinal(), p2.ordinal() } );
      Equation equation;
      Step step2;
      // The four steps inserted below go ahead of the system step already in the solution, so each
      // median equation is shown before the system that combines them.
      solution.markStep( 0 );
      step2 = new Step( figure.buildEquation( i0.render(), exp_p1 ) );
      equation = EquationFactory.createWithComment( MedianCase.RightTriangleByMedianA.ordinal(), new ArrayList<>( Arrays.asList( p1.ordinal() ) ),
                          new ArrayList<>( Arrays.asList( x.ordinal(), x2.ordinal() ) ), Messages.get( "otrzymujemy równanie" ), RuleKind.PythagoreanTheorem );
      solution.insert( 0,  new Step( equation ) );
      solution.insert( 1,  step2 );
      step2 = new Step( figure.buildEquation( r0.render(), exp_p2 ) );
      equation = EquationFactory.createWithComment( MedianCase.RightTriangleByMedianB.ordinal(), new ArrayList<>( Arrays.asList( p2.ordinal() ) ),
                          new ArrayList<>( Arrays.asList( x.ordinal(), x2.ordinal() ) ), Messages.get( "otrzymujemy równanie" ), RuleKind.PythagoreanTheorem );
      solution.insert( 2,  new Step( equation ) );
      solution.insert( 3,  step2 );

      Step step3 = new Step( solver.getPrinter().formatSystem( figure.buildEquation( i0.render(), exp_p1 ), figure.buildEquation( r0.render(), exp_p2 ) ) );
      step3.setComment( Messages.get( "Rozwiązujemy układ równań" ) );
      solution.add( step3 );
      Expression f;
      Expression e;

      // Only now are the symbolic right-hand sides swapped for the squared median values and
      // auto-solve turned on; solving earlier would see the symbols.
      f = Operation.power( v1, new Fraction( 2L ) );
      solver.setB1( f );
      solver.setAutoSolve( true );
      f = Operation.power( v2, new Fraction( 2L ) );
      solver.setB2( f );
      if ( solver.solve() ) {
         // The unknowns are the squares of the legs, so each leg is the square root of its
         // unknown. When solve() returns false, neither leg is set.
         e = Operation.power( solver.firstUnknown(), new Fraction( 1L, 2L ) );
         setProperty( x.ordinal(), e );

         e = Operation.power( solver.secondUnknown(), new Fraction( 1L, 2L ) );
         setProperty( x2.ordinal(), e );
      }
      Solution S1 = solver.buildSolution( LinearSystemSolver.Method.BySubstitution.code() );
      solution.append( S1 );

      step2 = new Step( figure.formatResult( x.ordinal(), valueAt( x.ordinal() ) ) );
      solution.add( step2 );
      step2 = new Step( figure.formatResult( x2.ordinal(), valueAt(x2.ordinal()) ) );
      solution.add( step2 );

      endDerivation( derived );

      // Wyliczenie razem wartości x2
      derived = x2.ordinal();
      beginDerivation( derived );
      solution = solutionFor( derived );
      solution.add( step );

      setDependencies( derived, new int[] {p1.ordinal(), p2.ordinal() } );
      solution.markStep( 0 );

      insertSolutionOf( derived, x.ordinal(), 0 );
      addRelation( x2.ordinal(), x.ordinal() );
      endDerivation( derived );
   }

   @Override
   public void setValue( Expression x ) {
      // The old value is read before super.setValue replaces it, so propertyChanged gets both the
      // new and the old value.
      Expression o = this.o;
      super.setValue( x );
      propertyChanged( Quantity.Perimeter.ordinal(), this.o, o );
   }

   /**
    * The median to side x2 runs to its midpoint, so it is the hypotenuse of a right triangle with
    * legs x2/2 and the other leg x3. For example, x2 = 6 and x3 = 4 give legs 3 and 4 and a median
    * of 5.
    */
   public void deriveMedianCase( Quantity x ) {
      if ( kind != AngleType.Right ) return;
      if ( !( figure instanceof RightTriangle ) ) return;

      RightTriangle rt = (RightTriangle) figure;
      Quantity x2;
      if ( x == Quantity.MedianA ) {
         x2 = Quantity.SideA;
      } else if ( x == Quantity.MedianB )
         x2 = Quantity.SideB;
      else
         x2 = Quantity.SideC;

      Quantity x3 = x2 == rt.firstLeg() ? rt.secondLeg() : rt.firstLeg();

      // For any other median, medCase stays null and no theorem step is inserted below.
      MedianCase medCase = null;
      if ( x == Quantity.MedianA )
         medCase = MedianCase.RightTriangleByMedianA;
      else if ( x == Quantity.MedianB )
         medCase = MedianCase.RightTriangleByMedianB;

      Expression value = valueAt( x2.ordinal() );
      Expression value2 = valueAt( x3.ordinal() );
      if ( value == null || value2 == null )
         return;

      TriangleSolver figure = rightFromMedian( x );
      if ( figure == null )
         return;

      figure.setConstruction( medCase );

      int derived = x.ordinal();
      // The median is the hypotenuse of a right triangle with legs x2/2 and x3
      Quantity q = Quantity.SideC;
      Expression v = Operation.multiply( value, new Constant( 1L, 2L ) );
      figure.markTarget( q );
      // Auto-compute is off while the first leg is set, so the hypotenuse is computed only once
      // both legs are present.
      figure.setAutoCompute( false );
      figure.computeProperty( Quantity.SideA.ordinal(), v );
      figure.setAutoCompute( true );
      figure.computeProperty( Quantity.SideB.ordinal(), value2 );

      Expression result = figure.valueAt( q.ordinal() );

      if ( result == null )
         return;

      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      figure.resolve( q.ordinal() );
      addDependencies( derived, figure.dependenciesOf( q.ordinal() ) );
      setDependencies( derived, new int[] {x2.ordinal(), x3.ordinal() } );

      if ( medCase != null ) {
         Equation equation;
         equation = EquationFactory.create( medCase.ordinal(), new ArrayList<>( Arrays.asList( x2.ordinal(), x3.ordinal() ) ), new ArrayList<>( Arrays.asList( derived ) ), RuleKind.PythagoreanTheorem );
         solution.insert( 0,  new Step( equation ) );
      }

      Expression w = figure.valueAt( q.ordinal() );
      insertSolution( derived, figure.solutionFor( q.ordinal() ), 0 );

      setProperty( derived, w );

      Step step = new Step( this.figure.formatResult( derived, valueAt( derived ) ) );
      solution.add( step );

      endDerivation( derived );
   }

   public void derivePerimeter() {
      if ( kind != AngleType.Right )
         return;
      if ( ! (figure instanceof RightTriangle) )
         return;

      RightTriangle rt = (RightTriangle) figure;

      Quantity q = rt.hypotenuse();
      // Despite its name, this variable holds the hypotenuse c.
      Expression area = valueAt( q.ordinal() );
      if ( area == null || p == null ) return;

      int derived = Quantity.Perimeter.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Step step = new Step( rt.perimeterByAreaFormula() );
      solution.add(step);

      setDependencies( derived, new int[] {Quantity.Area.ordinal(), q.ordinal() } );

      addRightTriangleSteps( solution );

      step = new Step( rt.perimeterByArea( area, p ) );
      solution.add(step);

      // c + sqrt(c^2 + 4 * p)
      Expression perimeter = Operation.sum( area, Operation.power( Operation.sum( Operation.power( area, new Fraction( 2L ) ),
            Operation.multiply( new Constant( 4L ), p ) ), new Fraction( 1L, 2L ) ) );

      setProperty( derived, perimeter );

      step = new Step( figure.formatResult( Quantity.Perimeter.ordinal(), perimeter ) );
      solution.add( step );

      endDerivation( derived );
   }

   @Override
   public RuleSet getRuleSet() {
      return problemType;
   }

   public void deriveInradius() {
      if ( kind != AngleType.Right )
         return;
      if ( ! (figure instanceof RightTriangle) )
         return;

      RightTriangle rt = (RightTriangle) figure;

      if ( p == null || inradius == null ) return;

      int derived = Quantity.Perimeter.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Step step = new Step( rt.perimeterByInradiusFormula() );
      solution.add(step);

      setDependencies( derived, new int[] {Quantity.Area.ordinal(), Quantity.Inradius.ordinal() } );

      step = new Step( rt.perimeterByInradius( inradius, p ) );
      solution.add(step);

      // 2 * p / r
      Operation q = new Operation( Operation.multiply( p, new Constant( 2L ) ), Operator.Division );
      // Cloned so the division does not hold the field's own expression instance.
      q.addOperand( inradius.clone() );
      q.simplify();

      step = new Step( figure.formatResult( Quantity.Perimeter.ordinal(), q ) );
      solution.add( step );

      setProperty( derived, q );

      endDerivation( derived );
   }
}
