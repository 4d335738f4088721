/*
 * Holds the live state of one fight: squads, each side's shots and the effect particles, plus a
 * snapshot of squad layout. save copies each squad's position, type, colour and image into
 * records. reload discards every live object and rebuilds squads from those records, paused, so a
 * saved layout can be replayed from the start.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class Battle{
	
	public ArrayList<pSquad> pSquads = new ArrayList<pSquad>();
	public ArrayList<eSquad> eSquads = new ArrayList<eSquad>();
	public ArrayList<Shot> pShots = new ArrayList<Shot>();
	public ArrayList<Shot> eShots = new ArrayList<Shot>();
	public ArrayList<Particle> particles = new ArrayList<Particle>();
	
	public ArrayList<SquadRecord> eRecord = new ArrayList<SquadRecord>();
	public ArrayList<SquadRecord> pRecord = new ArrayList<SquadRecord>();
	
	public long pauseTimer = 0;
	public final long turnLength = 10000;
	public boolean paused = true;
	
	public void explode(int type, int count, double x, double y, double spread, int duration, double angle, double power){
		for(int i = 0; i < count; i ++){
			// Each particle gets a random direction, a speed of up to spread, and a lifetime from
			// duration-100 to duration+99, so 500 gives 400 to 599. Every particle shares one push
			// of length power along angle.
			double newAngle = Math.random()*Math.PI*2;
			particles.add(new Particle(type, x, y, Math.random()*Math.cos(newAngle)*spread, Math.random()*Math.sin(newAngle)*spread, (int) (Math.random()*200)+duration-100,power*Math.cos(angle),power*Math.sin(angle)));
		}
	}
	
	private class SquadRecord{
		public int x, y, type;
		public Color color;
		public BufferedImage image;
		
		public SquadRecord(int x, int y, int type, Color color, BufferedImage image){
			this.x = x;
			this.y = y;
			this.type = type;
			this.color = color;
			this.image = image;
		}
	}
	
	public void save(){
		eRecord = new ArrayList<SquadRecord>();
		pRecord = new ArrayList<SquadRecord>();
		
		for(eSquad s: eSquads)
			eRecord.add(new SquadRecord((int)s.x, (int)s.y, s.shipType, null, s.shipImage));
		for(pSquad s: pSquads)
			pRecord.add(new SquadRecord((int)s.x, (int)s.y, s.shipType, s.color, s.shipImage));
	}
	public void reload(){
		pSquads = new ArrayList<pSquad>();
		eSquads = new ArrayList<eSquad>();
		pShots = new ArrayList<Shot>();
		eShots = new ArrayList<Shot>();
		particles = new ArrayList<Particle>();
		
		for(SquadRecord r: eRecord)
			eSquads.add(new eSquad(r.x, r.y, r.type, r.image));
		for(SquadRecord r: pRecord)
			pSquads.add(new pSquad(r.x, r.y, r.type, r.color, r.image));
		pauseTimer = 0;
		paused = true;
	}
}
