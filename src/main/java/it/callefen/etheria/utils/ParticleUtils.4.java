package it.callefen.etheria.utils;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ParticleUtils {
	
	/** Generates a double spring spiral effect between two points with growth progression.
	 * On the client the particles are added directly, on the server they are sent to all players.
	 * 
	 * @param level The world level where particles are created
	 * @param particle The particle effect to spawn
	 * @param start Starting point of the spiral
	 * @param end Ending point of the spiral
	 * @param tickCount Current tick count for animation (drives growth progress)
	 * @param maxTime Maximum time for full extension (growth completes when tickCount >= maxTime)
	 * @param density Particle density (particles per block)
	 * @param amplitude Spiral radius amplitude
	 * @param twistFrequency Number of spiral twists along the length
	 * @param seed Random seed (not used)
	 * @param finish Whether the animation is complete (particles then get a downward velocity) */
	public static void createSpringSpiral(Level level, ParticleOptions particle,
											Vec3 start, Vec3 end,
											int tickCount, int maxTime,
											double density, double amplitude,
											double twistFrequency, long seed, boolean finish) {

	    double dirX = end.f_82479_ - start.f_82479_;
	    double dirY = end.f_82480_ - start.f_82480_;
	    double dirZ = end.f_82481_ - start.f_82481_;
	    double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);

	    // This guards the division when normalising the direction below.
	    if (totalLength < 0.0001) return;

	    int totalPoints = (int) (totalLength * density);
	    if (totalPoints <= 0) return;

	    // A non-positive maxTime means full length at once, which also avoids dividing by zero.
	    double progress = maxTime <= 0 ? 1.0 : Math.min(1.0, (double) tickCount / (double) maxTime);
	    int pointsToDisplay = (int) (totalPoints * progress);

	    double normX = dirX / totalLength;
	    double normY = dirY / totalLength;
	    double normZ = dirZ / totalLength;

	    double vy = finish ? -0.2 : 0;
		boolean client = level.m_5776_();

	    // The bound is inclusive. With length 5 and density 4 there are 20 points in total. At
	    // tickCount 10 of maxTime 40 the loop runs i = 0..5, which is 6 pairs covering the first
	    // 1.25 blocks. On the server each pair is two packets.
	    for (int i = 0; i <= pointsToDisplay; i++) {
	        double t = (double) i / totalPoints;
	        double lineX = start.f_82479_ + normX * (t * totalLength);
	        double lineY = start.f_82480_ + normY * (t * totalLength);
	        double lineZ = start.f_82481_ + normZ * (t * totalLength);

	        double angle1 = t * Math.PI * 2 * twistFrequency;
	        double x1 = lineX + Math.cos(angle1) * amplitude;
	        double y1 = lineY + Math.sin(angle1) * amplitude;
	        double z1 = lineZ + Math.sin(angle1 * 2) * amplitude * 0.5;

	        // The second strand sits half a turn behind the first, so its x and y offsets are
	        // mirrored. Its z offset is not mirrored, because sin(2 * (angle + PI)) equals sin(2 *
	        // angle), so both strands share the same z wobble.
	        double angle2 = angle1 + Math.PI;
	        double x2 = lineX + Math.cos(angle2) * amplitude;
	        double y2 = lineY + Math.sin(angle2) * amplitude;
	        double z2 = lineZ + Math.sin(angle2 * 2) * amplitude * 0.5;


	        if(client) {
				level.m_6493_(particle, true, x1, y1, z1, 0, vy, 0);
				level.m_6493_(particle, true, x2, y2, z2, 0, vy, 0);
	        }else {
				Networking.sendToAll(new ParticleSpawnerPacket(particle, x1, y1, z1, 0, vy, 0));
				Networking.sendToAll(new ParticleSpawnerPacket(particle, x2, y2, z2, 0, vy, 0));
			}
	    }
	}

	public static void createLines(Level level, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, int time) {
		// Defaults: amplitude 0.2, time forwarded unchanged, density 20, random offsets on.
		createLines(level, posCenter, posRes, lineDataList, addHook, amplitudeRandom, 0.2f, time, 20, true);
	}

	public static void createLines(Level level, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, float amplitude, int time, int density, boolean isRandom) {
		createLines(level, ElementsUtils.getRandomColorByElement(Element.ETHER), posCenter, posRes, lineDataList, addHook, amplitudeRandom, amplitude, time, density, isRandom);
	}

	public static void createLines(Level level, Color color, Vec3 posCenter, Vec3 posRes, List<LineData> lineDataList, @Nullable Runnable addHook, float amplitudeRandom, float amplitude, int time, int density, boolean isRandom) {
		for (int i = 0; i < lineDataList.size(); i++) {
			LineData lineData = lineDataList.get(i);

			lineData.tickCount += 1;
			if (lineData.tickCount >= time) {
				lineData.tickCount = 0;
				// An empty RandomUtils.randomSeeds makes nextInt(0) throw
				// IllegalArgumentException.
				lineData.seed = RandomUtils.randomSeeds.get(new Random().nextInt(RandomUtils.randomSeeds.size()));

				if(isRandom){
					// Random.nextFloat(origin, bound) throws IllegalArgumentException unless
					// origin < bound, so amplitudeRandom must be above 0 when isRandom is set. The
					// y offset always stays in [-1, 1).
					lineData.randomOffsetX = RandomUtils.random().nextFloat(-amplitudeRandom, amplitudeRandom);
					lineData.randomOffsetY = RandomUtils.random().nextFloat(-1f, 1f);
					lineData.randomOffsetZ = RandomUtils.random().nextFloat(-amplitudeRandom, amplitudeRandom);
				}else {
					lineData.randomOffsetX = 0;
					lineData.randomOffsetY = 0;
					lineData.randomOffsetZ = 0;
				}

				if(addHook != null)
					addHook.run();

				ParticleUtils.createParticle(
						level,
						new GlowingParticleData(color, 0.4F, 30 + level.f_46441_.m_216339_(5, 10), 0.002f),
						posRes.f_82479_ + lineData.randomOffsetX, posRes.f_82480_ + lineData.randomOffsetY, posRes.f_82481_ + lineData.randomOffsetZ,
						5, 0.02, 0.02, 0.02, 0.005f
				);
			}

			// After incrementing, this covers the last 5 ticks before a reset, or every tick when
			// time is 5 or less.
			if(lineData.tickCount >= time-5){
				createParticle(
						level,
						new GlowingParticleData(color, 0.3F, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
						posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_,
						2, 0.02, 0.02, 0.02, 0.005f
				);
			}

			// Even and odd lines bow to opposite sides, and the seed pulls the amplitude toward
			// zero.
			float ampl = i % 2 == 0 ? amplitude - (lineData.seed * 0.01f) : -amplitude + (lineData.seed * 0.01f);

			ParticleUtils.createWavyLine(
					level, new GlowingParticleData(
							color,
							0.2F + ((time - lineData.tickCount) * 0.003f),
							3,
							0.1F),
					posRes.m_82520_(lineData.randomOffsetX, lineData.randomOffsetY, lineData.randomOffsetZ),
					posCenter,
					lineData.tickCount, time-5, density, ampl, lineData.seed);
		}

		for (int i = 1; i < lineDataList.size(); i++) {
			LineData currentLine = lineDataList.get(i);
			LineData previousLine = lineDataList.get(i - 1);

			// Only adjacent lines are compared, and an earlier line may already have been shifted.
			// A count pushed past time is reset on that line's next call.
			if (currentLine.tickCount == previousLine.tickCount) {
				currentLine.tickCount += 16;
			}
		}
	}

	private static List<Vec3> generateSpringSpiral(Vec3 start, Vec3 end, double density, double amplitude,
													  double twistFrequency, long seed, double phaseOffset) {
	    List<Vec3> points = new ArrayList<>();

	    Vec3 direction = end.m_82546_(start);
	    double totalLength = direction.m_82553_();
	    Vec3 normalizedDirection = direction.m_82541_();
	    int totalPoints = (int)(totalLength * density);

	    // Genera i punti lungo l'asse con spirale
	    points.add(start);
	    for (int i = 1; i < totalPoints; i++) {
	        double t = (double) i / totalPoints; // Parametro da 0 a 1
	        double angle = t * Math.PI * 2 * twistFrequency + phaseOffset;

	        // Calcola lo spostamento perpendicolare al direzione
	        double offsetX = Math.cos(angle) * amplitude;
	        double offsetY = Math.sin(angle) * amplitude;
	        double offsetZ = Math.sin(angle * 2) * amplitude * 0.5;
	        
	        // Punto sull'asse principale
	        Vec3 pointOnLine = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));
	        
	        // Aggiungi l'offset della spirale
	        Vec3 finalPoint = pointOnLine.m_82549_(new Vec3(offsetX, offsetY, offsetZ));

	        points.add(finalPoint);

	    }

	    points.add(end);
	    
	    return points;
	}

	public static void createSiphonLines(Level level, Color color, Vec3 posCenter,
										 List<LineData> lineDataList, float maxRadius, int time, int density, boolean upper) {

		for (LineData lineData : lineDataList) {
			lineData.tickCount += 1;

			if (lineData.tickCount >= time) {
				lineData.tickCount = 0;
				lineData.seed = RandomUtils.randomSeeds.get(RandomUtils.random().nextInt(RandomUtils.randomSeeds.size()));

				double theta = RandomUtils.random().nextDouble() * 2 * Math.PI;
				// Taking acos of a uniform value in [-1, 1] spreads the start points evenly over
				// the sphere of radius maxRadius. A uniform phi would bunch them at the poles.
				double phi = Math.acos(2 * RandomUtils.random().nextDouble() - 1);

				lineData.randomOffsetX = (float)(maxRadius * Math.sin(phi) * Math.cos(theta));
				float rand = (float)(maxRadius * Math.sin(phi) * Math.sin(theta));
				lineData.randomOffsetZ = (float)(maxRadius * Math.cos(phi));

				// With upper set, the y offset is folded to non-negative, keeping start points on
				// or above the centre.
				lineData.randomOffsetY = upper ? Math.abs(rand) : rand;
			}

			Vec3 startPos = posCenter.m_82520_(lineData.randomOffsetX, lineData.randomOffsetY, lineData.randomOffsetZ);

			float progress = lineData.tickCount / (float) time;
			generateVortexPath(level, color, startPos, posCenter, density, lineData.seed, progress);
		}

		for (int i = 1; i < lineDataList.size(); i++) {
			LineData currentLine = lineDataList.get(i);
			LineData previousLine = lineDataList.get(i - 1);

			if (currentLine.tickCount == previousLine.tickCount) {
				// Integer division: with time 60 and 4 lines, the shift is 15 ticks. When there
				// are more lines than ticks the shift is 0 and equal neighbours stay in step.
				currentLine.tickCount += time / lineDataList.size();
			}
		}
	}

	public static void generateVortexPath(Level level, Color color, Vec3 start, Vec3 center, int density, long seed, float progress) {
		Vec3 directionVector = start.m_82546_(center);
		double totalDistance = directionVector.m_82553_();

		// Se la distanza è minima, ferma l'effetto
		if (totalDistance < 0.0001) return;

		int points = (int)(totalDistance * density);
		if (points <= 0) return;

		// --- Generazione della spirale ---
		// Configurazione della rotazione
		double rotationDir = (seed % 2 == 0) ? 1 : -1;

		// Vettori di base per il piano ortogonale
		Vec3 baseDir = directionVector.m_82541_();

		// Utilizza vettori di base sicuri per il prodotto vettoriale
		Vec3 up = Math.abs(baseDir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		// up switches to (1, 0, 0) when baseDir is nearly parallel to (0, 1, 0), so right and
		// forward never come from two almost aligned vectors.
		Vec3 right = baseDir.m_82537_(up).m_82541_();
		Vec3 forward = baseDir.m_82537_(right).m_82541_();

		int rgb = color.getRGB();
		// Genera i punti della spirale
		for (int i = 0; i < points; i++) {
			double t = (double)i / points;
			// The vector runs from center toward start, so t = 0 is start and the radius shrinks
			// linearly toward center. With 30 points the last one is at t = 29/30, so center
			// itself is never drawn.
			double currentRadius = totalDistance * (1.0 - t);
			double angle = t * 3.0 * Math.PI * rotationDir + progress * 2.0;
			double offsetX = Math.cos(angle) * currentRadius * 0.2;
			double offsetY = Math.sin(angle) * currentRadius * 0.2;

			Vec3 positionOnAxis = center.m_82549_(directionVector.m_82490_(1.0 - t));
			Vec3 finalPos = positionOnAxis
					.m_82549_(right.m_82490_(offsetX))
					.m_82549_(forward.m_82490_(offsetY));

			// Size goes from 0.30 at start to just above 0.05 near center.
			float particleSize = 0.25f * (1.0f - (float)t) + 0.05f;

			ParticleUtils.createParticle(
					level,
					new GlowingParticleData(rgb, particleSize, 5, 0.2f, 1.0f, true, true, false), finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
					1, 0, 0, 0, 0F
			);
		}
	}

	public static void generateVortexPath(Level level, Color color, Vec3 start, Vec3 center, int density, long seed, float progress, float amplitude) {
		Vec3 directionVector = center.m_82546_(start);
		double totalDistance = directionVector.m_82553_();

		int points = (int)(totalDistance * density);

		// Costanti di movimento particella
		Random random = new Random(seed);
		// Seeding from the line's seed keeps speeds and phase fixed for that seed, so only
		// progress animates the shape between calls.
		float speedX = 0.5f + random.nextFloat() * 0.5f;
		float speedY = 0.4f + random.nextFloat() * 0.6f;
		float waveFrequency = 1.5f + random.nextFloat() * 1.0f;
		float phaseShift = random.nextFloat() * 10.0f;

		// Vettori per il piano laterale
		Vec3 baseDir = directionVector.m_82541_();
		Vec3 up = Math.abs(baseDir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 right = baseDir.m_82537_(up).m_82541_();
		Vec3 forward = baseDir.m_82537_(right).m_82541_();

		// Genera i punti
		for (int i = 0; i <= points; i++) {
			double t = (double)i / points;

			// 1. Calcola l'Ancoraggio (Effetto "Ombrello Aperto/Chiuso")
			// La funzione parabolica 4*t*(1-t) è 0 agli unici estremi (t=0 e t=1) e 1 a metà (t=0.5).
			float anchor = (float)(4.0 * t * (1.0 - t));

			// 2. Calcola lo Spostamento Laterale (Il Movimento)
			// Il movimento ondulatorio è sfasato in X e Y
			double swayX = Math.sin(progress * 0.5 * speedX + t * waveFrequency + phaseShift) * amplitude;
			double swayY = Math.cos(progress * 0.4 * speedY + t * (waveFrequency * 0.8) + phaseShift) * amplitude;
			// The 4t(1 - t) factor pins both ends. For example, at t = 0.25 the sway is scaled by
			// 0.75.
			swayX *= anchor;
			swayY *= anchor;

			// Aggiungi la spirale di base (al centro)
			double spiralAngle = t * Math.PI * 4 + progress * 2.0;
			double spiralRadius = 0.15 * anchor; // Anche la spirale si ancora alle estremità

			double offsetX = swayX + Math.cos(spiralAngle) * spiralRadius;
			double offsetY = swayY + Math.sin(spiralAngle) * spiralRadius;
			// 3. Calcola la Posizione Finale
			// Punto sull'asse principale
			Vec3 positionOnAxis = start.m_82549_(directionVector.m_82490_(t));

			// Sposta il punto dall'asse
			Vec3 offsetVec = right.m_82490_(offsetX).m_82549_(forward.m_82490_(offsetY));
			Vec3 finalPos = positionOnAxis.m_82549_(offsetVec);

			// Size runs from 0.15 at the ends to 0.30 at the midpoint.
			float particleSize = 0.15F + (0.15F * anchor);

			// Crea la particella della scia (centrale e colorata)
			ParticleUtils.createParticle(
					level,
					new GlowingParticleData(color.getRGB(), particleSize, 7, 0.1f, 0.8f,true, true, false),
					finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
					0, 0.0, 0.0, 0.0, 0.0f
			);

			// A smaller white core is added on every third point only.
			if (i % 3 == 0) {
				ParticleUtils.createParticle(
						level,
						new GlowingParticleData(Color.WHITE.getRGB(), particleSize * 0.4f, 4, 0.05f, 1.0f,true, true, false),
						finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
						0, 0.0, 0.0, 0.0, 0.0f
				);
			}
		}
	}

	// --- LOGICA CRACK ---

	// 1. GENERA LE CREPE
	public static List<CrackPoint> generateSmartFractureSystem(Vec3 center, float maxRadius, int maxTime, float particleDensity, int bonusBranches) {
		List<CrackPoint> allPoints = new ArrayList<>();
		List<FractureTip> tips = new ArrayList<>();
		Random random = RandomUtils.random();

		// Parametri di generazione
		int count = 7 + random.nextInt(4) + bonusBranches;
		float radius = 1.5f;
		float length = 2.8f;
		float decay = 0.85f;
		double lateralChaos = 0.6;

		// Centro
		allPoints.add(new CrackPoint(center, 0, 1.2f));

		// There are 7 to 10 trunks plus bonusBranches, spread evenly with up to 0.3 radians of
		// jitter each.
		for (int i = 0; i < count; i++) {
			double angle = (Math.PI * 2 / count) * i;
			angle += (random.nextDouble() - 0.5) * lateralChaos;
			tips.add(new FractureTip(center, angle, 0));
		}

		boolean flag = true;
		int limit = 0;

		// Growth stops when every attempt in a round is rejected by maxRadius or spacing. The
		// 100-round limit caps it otherwise.
		while (true) {
			if (!flag || tips.isEmpty()) break;
			if (limit++ >= 100) break;

			List<FractureTip> list = new ArrayList<>();

			for (FractureTip tip : tips) {
				// With generation 2 the base is 2.8 * 0.85^2, about 2.02, so a branch is 1.01 to
				// 3.03 blocks long, never under 0.8.
				float base = (float) (length * Math.pow(decay, tip.generation));

				float s = 0.5f + (random.nextFloat() * 1.0f);
				float left = base * s;
				if(left < 0.8f) left = 0.8f;

				float rndR = 0.5f + (random.nextFloat() * 1.0f);
				float right = base * rndR;
				if(right < 0.8f) right = 0.8f;

				double rad = Math.toRadians(25.0);
				double chaosL = (random.nextDouble() - 0.5) * Math.toRadians(20.0);
				double chaosR = (random.nextDouble() - 0.5) * Math.toRadians(20.0);

				double leftRad = tip.angle - rad + chaosL;
				double rigthRad = tip.angle + rad + chaosR;

				tryGrowBranch(center, tip.pos, leftRad, left, tip.generation, allPoints, list, maxRadius, maxTime, particleDensity, radius);
				tryGrowBranch(center, tip.pos, rigthRad, right, tip.generation, allPoints, list, maxRadius, maxTime, particleDensity, radius);
			}
			tips = list;
			if (tips.isEmpty()) flag = false;
		}
		return allPoints;
	}

	private static void tryGrowBranch(Vec3 center, Vec3 startPos, double angle, float length, int generation,
									  List<CrackPoint> listPoints, List<FractureTip> nextGenTips,
									  float maxRadius, int maxTime, float particleDensity, float radius) {

		double endX = startPos.f_82479_ + Math.cos(angle) * length;
		double endZ = startPos.f_82481_ + Math.sin(angle) * length;
		Vec3 endPos = new Vec3(endX, startPos.f_82480_, endZ);

		if (endPos.m_82557_(center) > maxRadius * maxRadius) return;

		// Anti-Overlap (Usa un raggio Genitore leggermente più grande per evitare che la punta del figlio tocchi il genitore)
		double ignoreParentRadiusSq = length * 0.5f * (length * 0.5f);
		for (CrackPoint p : listPoints) {
			if(p.pos.m_82557_(startPos) < ignoreParentRadiusSq) continue;

			if (p.pos.m_82557_(endPos) < radius * radius) return;
		}

		// Generazione punti
		int pCount = (int)(length * particleDensity);
		if (pCount < 1) pCount = 1;

		// Starting at 1 leaves out the start point, which the parent branch already added.
		for (int i = 1; i <= pCount; i++) {
			float t = (float) i / pCount;
			double pX = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * t;
			double pZ = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * t;

			// Il tempo di spawn scala con la distanza totale (generation + t)
			int spawnTime = (int) ((generation + t) * (maxTime / 6.0f));

			// Calcolo larghezza: Tronchi hanno lunghezza maggiore, quindi anche Width alta
			float width = Math.max(0.15f, 1.2f - (generation * 0.2f));

			// Each generation takes maxTime / 6 ticks to appear. With maxTime 60, the midpoint of
			// a generation-1 branch spawns at tick (1 + 0.5) * 10 = 15, and generations past 6
			// spawn after maxTime. Width drops by 0.2 per generation (1.2, 1.0, 0.8 and so on) and
			// is floored at 0.15.
			listPoints.add(new CrackPoint(new Vec3(pX, startPos.f_82480_, pZ), spawnTime, width));
		}

		nextGenTips.add(new FractureTip(endPos, angle, generation + 1));
	}

	public static void renderCrackSystem(Level level, List<CrackPoint> points, Color color, int currentTick, int liftOffTick) {
		Random random = RandomUtils.random();

		// At liftOffTick and after, nothing is drawn for any point.
		if(currentTick >= liftOffTick) return;

		for (CrackPoint p : points) {

			if (currentTick >= p.spawnTime) {

				float baseSize = 0.12f * p.width;
				if (baseSize < 0.15f) baseSize = 0.15f;

				// Particella principale (Main)
				createParticle(level, new GlowingParticleData(color, baseSize, 4, 0), p.pos.f_82479_, p.pos.f_82480_ + 0.07, p.pos.f_82481_, 0, 0, 0, 0);

				// Particella più grande (solo rami grossi)
				if (p.width > 0.5f && random.nextFloat() < 0.15f) {
					createParticle(level, new GlowingParticleData(color, baseSize * 1.2f, 2, 0), p.pos.f_82479_, p.pos.f_82480_ + 0.07, p.pos.f_82481_, 0, 0, 0, 0);
				}

				// Effetto roccia solo al momento della nascita (tickCount corrisponde alla spawnTime)
				boolean isNew = currentTick == p.spawnTime;
				// The rock burst fires only on the exact tick a point appears. If the call is
				// skipped on that tick, the burst is lost.
				if (isNew && p.width > 0.3f && random.nextFloat() < 0.5f) {
					level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(p.pos).m_7495_())),
					true,
							p.pos.f_82479_, p.pos.f_82480_ + 0.1, p.pos.f_82481_,
									(random.nextDouble() - 0.5) * 0.1,
									0.1,
									(random.nextDouble() - 0.5) * 0.1
					);
				}
			}
		}
	}

	/**
	 * The fields are mutable, and equals and hashCode cover pos, angle and generation. A tip
	 * changed after going into a hash-based collection is no longer found there.
	 */
	private static class FractureTip {
		Vec3 pos;
		double angle;
		int generation;

		public FractureTip(Vec3 pos, double angle, int generation) {
			this.pos = pos;
			this.angle = angle;
			this.generation = generation;
		}

		public Vec3 getPos() {
			return this.pos;
		}

		public double getAngle() {
			return this.angle;
		}

		public int getGeneration() {
			return this.generation;
		}

		public void setPos(final Vec3 pos) {
			this.pos = pos;
		}

		public void setAngle(final double angle) {
			this.angle = angle;
		}

		public void setGeneration(final int generation) {
			this.generation = generation;
		}

		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof FractureTip)) return false;
			final FractureTip other = (FractureTip) o;
			if (!other.canEqual((Object) this)) return false;
			if (Double.compare(this.getAngle(), other.getAngle()) != 0) return false;
			if (this.getGeneration() != other.getGeneration()) return false;
			final Object this$pos = this.getPos();
			final Object other$pos = other.getPos();
			if (this$pos == null ? other$pos != null : !this$pos.equals(other$pos)) return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof FractureTip;
		}

		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final long $angle = Double.doubleToLongBits(this.getAngle());
			result = result * PRIME + (int) ($angle >>> 32 ^ $angle);
			result = result * PRIME + this.getGeneration();
			final Object $pos = this.getPos();
			result = result * PRIME + ($pos == null ? 43 : $pos.hashCode());
			return result;
		}

		public String toString() {
			return "ParticleUtils.FractureTip(pos=" + this.getPos() + ", angle=" + this.getAngle() + ", generation=" + this.getGeneration() + ")";
		}
	}
}
