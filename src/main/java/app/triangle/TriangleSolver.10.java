package app.triangle;

import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Formula;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;
import app.core.math.Trig.TrigKind;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;

import java.util.ArrayList;
import java.util.Arrays;

public class TriangleSolver extends TriangleBase {

    private final ProblemType problemType;
    private TriangleElement mainAngle;
    private ConstructionType primaryMethod;
    
    private Variable builder;
    
    private AngleType kind;
    private Expression alphaAngle, betaAngle2, gammaAngle2;
    private Expression sideA, sideB, sideC, altitudeFactor, sideA2;
    private Expression heightA;
    private Expression sineAlpha, sineBeta, sineGamma;
    private Expression circumradius,circumradius2;
    
    Construction figure;

    private Expression sideCSegmentToSideA, sideCSegmentToSideB;

    protected TriangleType triangleType;
    
    public enum TriangleType{
    	Undetermined,Equilateral,Isosceles,HalfEquilateral,HalfSquare
    }
    public void computeEquilateralHeight(TriangleElement size){
    	// Each compute method checks both the triangle type and the figure class before casting. A
    	// mismatch returns before resetSolution, so stored results are kept.
    	if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
    		return;
    	EquilateralTriangle angleTri = (EquilateralTriangle) figure;
        Expression value = this.valueAt(size.ordinal());
        if (value == null) return;
        
        int resultIndex = TriangleElement.HeightA.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        solution.add(new Step(angleTri.describeRadius(size.ordinal())));
        
        recordDependencies(resultIndex, new int[] { size.ordinal() });
        solution.add(new Step(angleTri.applyRadius(size.ordinal(), value)));
      //h=3r,h=(3/2)*R
    		if(size==TriangleElement.Inradius) {
    			heightA=Formula.multiply(value,new Constant(3L));    			
    		}else {
    			heightA=Formula.multiply(value,new Constant(3L,2L));
    		}
      
        solution.add(new Step(figure.assign(resultIndex, heightA)));
        finishStep(resultIndex);

    }
  
    
    
    
    public void computeHalfEquilateral2() {
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver)) return;
        HalfEquilateralTriangleSolver angleTri = (HalfEquilateralTriangleSolver) figure;
        // The base side is derived only from the perimeter, so a null perimeter exits before the
        // solution is reset.
        if (perimeter == null) return;

        int resultIndex = angleTri.baseSide().ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describePerimeter()));
        solution.add(new Step(angleTri.describeSegment()));

        // Dependencies are recorded before the value steps so that the result is tied to the
        // perimeter.
        recordDependencies(resultIndex, new int[] { TriangleElement.Perimeter.ordinal() });
        solution.add(new Step(angleTri.describeHeight(this.perimeter)));

        //短边=p/(3+sqrt(3))
        Expression heightA = Formula.scale(
                this.perimeter, 
                Formula.add(
                        new Constant(3L), 
                        Formula.sqrt(
                                new Constant(new Fraction(3L), new Fraction(1L, 2L))
                        )
                ),
                new Constant(1L,6L)
        );
        solution.add(new Step(figure.assign(resultIndex, heightA)));
        this.setProperty(resultIndex, heightA);
        finishStep(resultIndex);
    }
    
    
    public Expression getSineOfSideB() {
    	return sideB;
    }
    public void setSineBeta(Expression heightB) {
        // The old value is captured before the field is overwritten, so notifyChange receives both
        // the new and the previous value.
        Expression oldSineBeta = this.sineBeta;
        this.sineBeta = heightB;
        notifyChange(TriangleElement.SineBeta.ordinal(), this.sineBeta, oldSineBeta);
    }
    
    /**
     * Computes a height as side times the sine of the included angle. The recorded steps are the
     * rule equation (when an entry type exists), the definition, the substitution, and the
     * assigned value.
     */
    public void solveBySineRule(TriangleElement height, TriangleElement side) {
        
        Expression angle = null;
        TriangleElement angleSide = null;
        
        // Each side/height pair picks the angle between that side and the side the altitude drops
        // onto. For example, height on B from side A uses Gamma, giving h_b = a·sin γ. Pairs that
        // match none of these leave angleSide and angle null.
        if (side == TriangleElement.SideA && height == TriangleElement.HeightB
                || side == TriangleElement.SideB && height == TriangleElement.HeightA) {
            angleSide = TriangleElement.Gamma;
            angle = gammaAngle2;
        }
        else if (side == TriangleElement.SideA && height == TriangleElement.HeightC
                || side == TriangleElement.SideC && height == TriangleElement.HeightA) {
            angleSide = TriangleElement.Beta;
            angle = betaAngle2;
        }
        else if (side == TriangleElement.SideC && height == TriangleElement.HeightB
                || side == TriangleElement.SideB && height == TriangleElement.HeightC) {
            angleSide = TriangleElement.Alpha;
            angle = alphaAngle;
        }
        
        ConstructionType entryId = null;
        
        //如果是等腰三角形，需要做调整
        if (figure instanceof IsoscelesTriangleSolver){
            IsoscelesTriangleSolver angleTri = (IsoscelesTriangleSolver) figure;
            if (side == angleTri.apexSide())
                side = angleTri.mainLeg();
            if (angleSide == null) {
                if (height == angleTri.baseVertex()) {
                    if (side == angleTri.mainLeg()) {
                        angleSide = angleTri.alphaSide();
                        angle = this.valueAt(angleSide.ordinal());
                    }
                    else {
                        angleSide = angleTri.baseAngle();
                        angle = this.valueAt(angleSide.ordinal());
                    }
                }
            }
            else if (angleSide == angleTri.alphaMirror()) {
            	 angleSide = angleTri.baseAngle();
            }
            
        }else if(this.figure instanceof RightTriangle) {
        	  RightTriangle rightFigure = (RightTriangle) this.figure;
        	  // In a right figure, the altitude on altitudeSide is paired with betaSide when the
        	  // side is baseSide, otherwise with alphaSide.
        	  if (angleSide == null && height == rightFigure.altitudeSide()) {
                  if (side == rightFigure.baseSide()) {
                      angleSide = rightFigure.betaSide();
                      angle = this.valueAt(angleSide.ordinal());
                  } else {
                      angleSide = rightFigure.alphaSide();
                      angle = this.valueAt(angleSide.ordinal());
                  }
              }
        }
        
      //用顶点的高来解等腰三角形，使用轴对称的方式
        if (problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesTriangleSolver) {
            if (height == ((IsoscelesTriangleSolver)this.figure).medianSide())
                entryId = ConstructionType.IsoscelesByHalfTriangle;
            else if (angleSide == ((IsoscelesTriangleSolver)this.figure).alphaSide())
                entryId = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                entryId = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }

        else if(problemType==ProblemType.RightTriangle&&figure instanceof RightTriangle){
            if(height == ((RightTriangle) this.figure).altitudeSide()) {
            		if( angleSide == ((RightTriangle) this.figure).alphaSide())
            		entryId = ConstructionType.RightTriangleByHeightAndAlpha;
            		else if(angleSide == ((RightTriangle) this.figure).betaSide())
            			entryId = ConstructionType.RightTriangleByHeightAndBeta;
            }
        } 
        else {
            entryId = findHeightMethod(side, angleSide);
        }

        TrigKind trigFunction = TrigKind.Sin;

        Expression sideExpr = 
                side == TriangleElement.SideA ? this.sideA : side == TriangleElement.SideB ? this.sideB : this.sideC;
        
        // This return comes before resetSolution, so missing inputs leave any earlier solution for
        // this height untouched.
        if (sideExpr == null || angle == null) return;

        int resultIndex = height.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        RightTriangle rtRightTri = this.createHeightProblem(side, height);
        Expression heightDefinition = rtRightTri.trigOf(mapSideToAlternate(height), trigFunction);
        solution.add(new Step(multiply(heightDefinition, rtRightTri.lengthOf())));
        recordDependencies(resultIndex, new int[] { side.ordinal(), angleSide.ordinal() });
        if (entryId != null) {
            ConstructionType displayType = applyPrimaryMethod(entryId);
            Equation entry = EquationFactory.create(
            		displayType.ordinal(), 
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(side.ordinal()), resolveSideIndex(angleSide.ordinal()))), 
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(resultIndex))),
                    RuleKind.TrigonometricFunction
            );
            // Inserted at index 0 so the rule equation is listed before the definition step added
            // above.
            solution.insert(0, new Step(entry));
        }
        if (kind == AngleType.Obtuse && angleSide == this.findLargestAngle()) {
            Expression neg = Formula.multiply(angle, new Constant(-1L));
            angle = Formula.add(new Constant(180L), neg);
        }
        // The obtuse case swaps in 180 minus the angle before the sine steps are built. When the
        // included angle is the obtuse one, the altitude's foot falls outside the triangle. The
        // supplement has the same sine, so the height value is unchanged, but the displayed steps
        // use the supplement.
        solution.add(new Step(rtRightTri.sineRuleStep(mapSideToAlternate(height), trigFunction, sideExpr, angle)));
        solution.add(new Step(rtRightTri.sineRuleAlt(mapSideToAlternate(height), trigFunction, sideExpr, angle, true)));
        // The angle is cloned before wrapping, so the angle expression stays separate from the
        // Trig term.
        Formula angleInRad = Trig.angleOf(angle.clone());
        angleInRad.setReduced(true);
        Expression heightValue = Formula.multiply(sideExpr, new Trig(trigFunction, angleInRad));
        solution.add(new Step(this.figure.assign(resultIndex, heightValue)));
        this.setProperty(resultIndex, heightValue);
        finishStep(resultIndex);
    }
    
    
    
    public void computeHalfSquare2() {
    	if(!(triangleType==TriangleType.HalfSquare && figure instanceof HalfSquareTriangleSolver))
    		return;
    	HalfSquareTriangleSolver angleTri = (HalfSquareTriangleSolver) figure;
    	// The base side is derived only from the perimeter, so a null perimeter exits before the
    	// solution is reset.
    	if (perimeter == null) return;

    	int resultIndex = angleTri.baseSide().ordinal();
    	resetSolution(resultIndex);
    	Solution solution = solutionAt(resultIndex);
    	solution.add(new Step(angleTri.describePerimeter()));
    	solution.add(new Step(angleTri.describeSegment()));
        
    	recordDependencies(resultIndex, new int[] { TriangleElement.Perimeter.ordinal() });
    	solution.add(new Step(angleTri.describeHeight(this.perimeter)));

     //直角边=p/(2+sqrt(2))
     Expression heightA = Formula.scale(
    		 this.perimeter,
    		 Formula.add(
    				 new Constant(2L), 
    				 Formula.sqrt(
    						 new Constant(new Fraction(2L), new Fraction(1L, 2L))
    						 )
    			),
    		 new Constant(1L,2L)
    			 );
    		solution.add(new Step(figure.assign(resultIndex, heightA)));
    		this.setProperty(resultIndex, heightA);
    		finishStep(resultIndex);
    }
    
    public Expression getSineOfSideC() {
        return sideC;
    }
    
    public void setSineGamma(Expression heightC) {
        // The old value is captured before the field is overwritten, so notifyChange receives both
        // the new and the previous value.
        Expression oldSineGamma = this.sineGamma;
        this.sineGamma =  heightC;
        notifyChange(TriangleElement.SineGamma.ordinal(), this.sineGamma, oldSineGamma);
    }
 
    public void computeEquilateralSide2() {
        if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
            return;
        EquilateralTriangle angleTri = (EquilateralTriangle) figure;
        // The height is derived only from sideA. Without it, nothing is reset or recorded.
        if (sideA == null) return;

        int heightSectionIndex = TriangleElement.HeightA.ordinal();
        resetSolution(heightSectionIndex);
        Solution solution = solutionAt(heightSectionIndex);
        solution.add(new Step(angleTri.describeHeight()));

        recordDependencies(heightSectionIndex, new int[] { TriangleElement.SideA.ordinal() });
        solution.add(new Step(angleTri.applyHeight(this.sideA)));
    //h=(sqrt(3)/2)*a
        this.heightA = Formula.multiply(
        		this.sideA, 
        		Formula.multiply(
        				MathUtil.ratio(3L, 1L), 
        				new Constant(1L,2L)
        				)
        		);   
        solution.add(new Step(this.figure.assign(heightSectionIndex, this.heightA)));
        finishStep(heightSectionIndex);
        
    }
  

    /**
     * Derives one isosceles side from the perimeter and the other side.
     */
    public void computeIsoscelesHeight(TriangleElement targetValue){
    	if (!(triangleType==TriangleType.Isosceles && figure instanceof IsoscelesTriangleSolver))
            return;
    	IsoscelesTriangleSolver angleTri = (IsoscelesTriangleSolver) figure;
    	
    	TriangleElement sourceValue;
        
        if (targetValue == angleTri.rightLeg())
            sourceValue = angleTri.mainLeg();
        else
            sourceValue = angleTri.rightLeg();

        Expression value = this.valueAt(sourceValue.ordinal());
        
        // Both the perimeter and the other side must be known. Otherwise nothing is reset.
        if (perimeter == null || value == null) return;

        int resultIndex = targetValue.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeSide(resultIndex)));

        recordDependencies(resultIndex, new int[] { TriangleElement.Perimeter.ordinal(), sourceValue.ordinal() });
        solution.add(new Step(angleTri.applyLeg(resultIndex, this.perimeter, value)));
        Expression valueA;
        // The triangle has two equal legs. rightLeg is found as perimeter minus twice the other
        // value, and mainLeg as half of perimeter minus the other. Example: perimeter 16 with
        // mainLeg 5 gives rightLeg 6, and rightLeg 6 gives mainLeg 5.
        if (targetValue == angleTri.rightLeg()) {
            valueA = Formula.add(perimeter, Formula.multiply(value, new Constant(-2L)));
        }
        else {
            valueA = Formula.multiply(Formula.add(perimeter, Formula.multiply(value, new Constant(-1L))), new Constant(1L, 2L));
        }
        solution.add(new Step(figure.assign(resultIndex, valueA)));
        this.setProperty(resultIndex, valueA);
        finishStep(resultIndex);
    	
    	
    }

    public Expression getSideRatioC0() {
        return sideCSegmentToSideA;
    }
 
    /**
     * Stores the element that later steps treat as the main angle.
     */
    public void markTarget(TriangleElement gamma){
    	this.mainAngle = gamma;
    }

    public void computeRightByAngle(TriangleElement triangleElement){
    	if(!(kind==AngleType.Right && figure instanceof RightTriangle))
    		return;  	
    	RightTriangle angleTri=(RightTriangle) figure;
    	
    	// alphaMapping is the element opposite baseSide, and betaMapping is its complement. Both
    	// must be known before anything is reset.
    	TriangleElement alphaMapping = angleTri.oppositeOf(angleTri.baseSide());
        TriangleElement betaMapping = angleTri.complementOf(alphaMapping);
        Expression betaValue = this.valueAt(betaMapping.ordinal());
        Expression alphaValue = this.valueAt(alphaMapping.ordinal());
        if(alphaValue==null || betaValue==null) return;
        
        int resultIndex=triangleElement.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeSideAt(alphaMapping.ordinal())));

        recordDependencies(resultIndex, new int[] { alphaMapping.ordinal(), betaMapping.ordinal() });
        solution.add(new Step(angleTri.applySideAt(alphaMapping.ordinal(), alphaValue, betaValue)));
        Expression areaValue = Formula.divide(Formula.multiply(alphaValue, betaValue),new Fraction(1L, 2L));
        areaValue.simplify();
        this.setProperty(resultIndex, areaValue);
        solution.add(new Step(figure.assign(resultIndex, areaValue)));
        finishStep(resultIndex);
    }
    
    
    public void computeEquilateralSideFromHeight(TriangleElement height){
    	if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
    		return;
    	EquilateralTriangle equiTriangle=(EquilateralTriangle) figure;
        Expression value = this.valueAt(height.ordinal());
        if (value == null) return;
        
        int resultIndex = TriangleElement.SideA.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        solution.add(new Step(equiTriangle.describeSide(height.ordinal())));
        
        recordDependencies(resultIndex, new int[] { height.ordinal() });
        solution.add(new Step(equiTriangle.applySide(height.ordinal(), value)));
      //a=2*sqrt(3)*r,a=sqrt(3)*R
    		if(height==TriangleElement.Inradius) {
    			this.sideA = Formula.multiply(
    					value, 
    					Formula.multiply(
    							new Constant(new Fraction(3L), new Fraction(1L, 2L)),
    							new Constant(2L)
    							)
    					);    			
    		}else {
    			this.sideA = Formula.multiply(
    					value, 
    					new Constant(new Fraction(3L), new Fraction(1L, 2L))
    					);
    		}
   
      
        solution.add(new Step(this.figure.assign(resultIndex, this.sideA)));
        finishStep(resultIndex);
    }
   
    public Expression getSideRatioD0() {
        return sideCSegmentToSideB;
    }

    public void computeRightCircumradius2(){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	 RightTriangle angleTri=(RightTriangle) figure;
    	 
    	 if(circumradius==null)
    		 return;
    	 
      int resultIndex=angleTri.hypotenuseSide().ordinal();
      resetSolution(resultIndex);
      Solution solution=solutionAt(resultIndex);
      solution.add(new Step(angleTri.describeCircumradius()));
      
      recordDependencies(resultIndex,new int[]{TriangleElement.Circumradius.ordinal()});
      solution.add(new Step(angleTri.applyCircumradius(this.circumradius)));
      // The hypotenuse of a right triangle is a diameter of its circumcircle. Example:
      // circumradius 2.5 gives hypotenuse 5.
      Expression radiusValue=Formula.multiply(this.circumradius,new Constant(2L));
      solution.add(new Step(this.figure.assign(resultIndex,radiusValue)));
      this.setProperty(resultIndex,radiusValue);
      finishStep(resultIndex);
    }

    /**
     * Derives one side of a half-equilateral triangle from another known side.
     */
    public void computeHalfEquilateralSide(TriangleElement size0, TriangleElement option) {
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver)) return;
        HalfEquilateralTriangleSolver angleTri = (HalfEquilateralTriangleSolver) figure;

        Expression value = this.valueAt(option.ordinal());
        if (value == null) return;

        int resultIndex = size0.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeRatio(resultIndex, option.ordinal())));

        recordDependencies(resultIndex, new int[] { option.ordinal() });
        // The half-equilateral rule is attached to the first step only when no primary method has
        // been set.
        if (this.primaryMethod == null) solution.stepAt(0).setRule(RuleFactory.create(RuleKind.HalfEquilateralTriangle));
        solution.add(new Step(angleTri.applyRatio(resultIndex, option.ordinal(), value)));
        // The branches follow the 1 : √3 : 2 side ratio, with baseSide as the short side. Example:
        // baseSide 2 gives secondarySide 2√3 and hypotenuse 4. A size0 that matches no branch
        // leaves sideValue null.
        Expression sideValue = null;
        if (size0 == angleTri.baseSide()) {
            if (option == angleTri.secondarySide()) {
                sideValue = Formula.scale(value, MathUtil.ratio(3L, 1L), new Constant(1L,3L));
            }
            else {
                sideValue = Formula.multiply(value, new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.secondarySide()) {
            if (option == angleTri.baseSide()) {
                sideValue = Formula.multiply(value, MathUtil.ratio(3L, 1L));
            }
            else {
                sideValue = Formula.scale(value, MathUtil.ratio(3L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.hypotenuseSide()) {
            if (option == angleTri.baseSide()) {
                sideValue = Formula.multiply(value, new Constant(2L));
            }
            else {
                sideValue = Formula.scale(value, MathUtil.ratio(3L, 1L), new Constant(2L,3L));
            }
        }
        solution.add(new Step(figure.assign(resultIndex, sideValue)));
        this.setProperty(resultIndex, sideValue);
        finishStep(resultIndex);
    }
    
    public Expression getHeightB2() {
        return sineAlpha;
    }

    public void computeRightByHeight(){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	RightTriangle rightTri=(RightTriangle) figure;
    	int legSize=rightTri.legSide().ordinal();
    	
    	Expression value = this.valueAt(legSize);
        if(value==null) return;
        
        int resultIndex=rightTri.hypotenuseSide().ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(rightTri.describeArea()));
        
        recordDependencies(resultIndex, new int[] { legSize });
        solution.add(new Step(rightTri.applyArea(value)));
        // The hypotenuse is stored as twice the legSide value. Example: 2.5 gives 5.
        Expression value2 = Formula.multiply(
        		value, 
        		new Constant(2L)
        		); 
        solution.add(new Step(this.figure.assign(resultIndex, value2)));
        this.setProperty(resultIndex, value2);
        finishStep(resultIndex);
    }
    
    /**
     * Derives one side of a half-square triangle from another known side.
     */
    public void computeHalfSquareSide(TriangleElement size0, TriangleElement option) {
        if (triangleType != TriangleType.HalfSquare || !(figure instanceof HalfSquareTriangleSolver)) return;
        HalfSquareTriangleSolver angleTri = (HalfSquareTriangleSolver) figure;

        Expression value = this.valueAt(option.ordinal());
        if (value == null) return;

        int resultIndex = size0.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeRatio(resultIndex, option.ordinal())));

        recordDependencies(resultIndex, new int[] { option.ordinal() });
        // The half-square rule is attached to the first step only when no primary method has been
        // set.
        if (this.primaryMethod == null) solution.stepAt(0).setRule(RuleFactory.create(RuleKind.HalfSquareTriangle));
        solution.add(new Step(angleTri.applyRatio(resultIndex, option.ordinal(), value)));
        // The two legs are equal and the hypotenuse is leg times √2. Example: leg 3 gives
        // hypotenuse 3√2 ≈ 4.24. A size0 that matches no branch leaves sideValue null.
        Expression sideValue = null;
        if (size0 == angleTri.baseSide()) {
            if (option == angleTri.secondarySide()) {
                sideValue = value.clone();
            }
            else {
                sideValue = Formula.scale(value, MathUtil.ratio(2L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.secondarySide()) {
            if (option == angleTri.baseSide()) {
                sideValue = value.clone();
            }
            else {
                sideValue = Formula.scale(value, MathUtil.ratio(2L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.hypotenuseSide()) {
            sideValue = Formula.multiply(value, MathUtil.ratio(2L, 1L));
        }
        solution.add(new Step(figure.assign(resultIndex, sideValue)));
        this.setProperty(resultIndex, sideValue);
        finishStep(resultIndex);
    }
    
    
    public Expression getSineBeta() {
        return sineBeta;
    }

    public void computeRightSide2(TriangleElement alpha){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	RightTriangle angleTri=(RightTriangle) figure;
    	
    	// Same pairing as in computeRightByAngle. Both values must be non-null.
    	TriangleElement alphaMapping = angleTri.oppositeOf(angleTri.baseSide());
        TriangleElement betaMapping = angleTri.complementOf(alphaMapping);
        Expression betaValue = this.valueAt(betaMapping.ordinal());
        Expression alphaValue = this.valueAt(alphaMapping.ordinal());
        if(alphaValue==null || betaValue==null) return;
      
        int resultIndex=alpha.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeProjection(alphaMapping.ordinal())));

        recordDependencies(resultIndex, new int[] { alphaMapping.ordinal(), betaMapping.ordinal() });
        solution.add(new Step(angleTri.applyProjection(alphaMapping.ordinal(), alphaValue, betaValue)));
        // The result is the sum of the two values read above. Example: 1.8 + 3.2 gives 5.
        Expression sizeValue=Formula.add(alphaValue, betaValue);
        sizeValue.simplify();
        this.setProperty(resultIndex, sizeValue);
        solution.add(new Step(figure.assign(resultIndex, sizeValue)));
        finishStep(resultIndex);
    }
    
}
